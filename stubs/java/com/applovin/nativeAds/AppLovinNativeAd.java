/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.nativeAds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLovinNativeAd {
    private final long adId;
    private final String title;

    public AppLovinNativeAd(long adId, String title) {
        this.adId = adId;
        this.title = title;
    }

    public long getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getCtaText() {
        // A fixed value in this stub; the AppLovin SDK returns the call-to-action text served with
        // each ad.
        return "Install";
    }

    public String getIconUrl() {
        return "http://ads.applovin.invalid/" + adId + "/icon.png";
    }

    public String getImageUrl() {
        return "http://ads.applovin.invalid/" + adId + "/image.png";
    }

    public String getImpressionTrackingUrl() {
        return "http://ads.applovin.invalid/" + adId + "/impression";
    }

    /** Opens the ad's store page. */
    public void launchClickTarget(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.applovin.invalid/" + adId + "/click")));
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
