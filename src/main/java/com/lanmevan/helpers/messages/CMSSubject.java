package com.lanmevan.helpers.messages;

/**
 * Message subject - register observer, unregister observer, send message
 */
public interface CMSSubject {
    /**
     * Register Observer
     */
    public void register(CMSObserver obs);

    /**
     * Unregister Observer
     */
    public void unregister(CMSObserver obj);

    /**
     * Post Notification
     */
    public void postNotification(Object msg);

}
