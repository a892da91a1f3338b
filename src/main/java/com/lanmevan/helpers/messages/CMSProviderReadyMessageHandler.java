/*
 * Single shared channel, created on first use, that CMSAction listens on for provider-ready
 * messages; the synchronized getter prevents two instances.
 */
package com.lanmevan.helpers.messages;

public class CMSProviderReadyMessageHandler extends CMSMessageHandler {
    private static CMSProviderReadyMessageHandler sInstance = null;

    public synchronized static CMSProviderReadyMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSProviderReadyMessageHandler();
        }
        return sInstance;
    }
}
