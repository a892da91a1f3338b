/*
 * Hands out one lazily created CMSChartBoostMessageHandler, held in a static field, through a
 * synchronized getter.
 */
package com.lanmevan.helpers.messages;

public class CMSAdColonyMessageHandler extends CMSMessageHandler {
    private static CMSChartBoostMessageHandler sInstance = null;

    public synchronized static CMSChartBoostMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSChartBoostMessageHandler();
        }
        return sInstance;
    }
}
