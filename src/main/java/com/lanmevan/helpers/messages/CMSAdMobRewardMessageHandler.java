/*
 * Provides one shared CMSAdMobRewardMessageHandler, created on the first getInstance call, with
 * synchronization so concurrent first calls share it.
 */
package com.lanmevan.helpers.messages;

public class CMSAdMobRewardMessageHandler extends CMSMessageHandler {
    private static CMSAdMobRewardMessageHandler sInstance = null;

    public synchronized static CMSAdMobRewardMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSAdMobRewardMessageHandler();
        }
        return sInstance;
    }
}
