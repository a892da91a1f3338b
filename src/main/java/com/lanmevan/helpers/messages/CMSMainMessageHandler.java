/*
 * Single shared channel, created on first use, on which CMSAction posts its readiness messages.
 */
package com.lanmevan.helpers.messages;

public class CMSMainMessageHandler extends CMSMessageHandler {

    private static CMSMainMessageHandler sInstance = null;

    public synchronized static CMSMainMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSMainMessageHandler();
        }
        return sInstance;
    }

}
