/*
 * Lazily created, shared CMSUnityMessageHandler; getInstance is synchronized so every caller on
 * any thread gets the same object.
 */
package com.lanmevan.helpers.messages;

public class CMSUnityMessageHandler extends CMSMessageHandler {
    private static CMSUnityMessageHandler sInstance = null;

    public synchronized static CMSUnityMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSUnityMessageHandler();
        }
        return sInstance;
    }
}
