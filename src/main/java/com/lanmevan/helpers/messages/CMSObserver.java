package com.lanmevan.helpers.messages;

/**
 * Message observer
 */
public interface CMSObserver {
    /**
     * Receive notification about messages
     *
     * @param msg
     */
    public void receiveNotification(Object msg);
}
