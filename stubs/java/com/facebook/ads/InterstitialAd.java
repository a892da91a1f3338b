/* Stand-in (stubs/) for the Facebook Audience Network SDK: only the members this library calls. */
package com.facebook.ads;

import android.content.Context;

import com.lanmevan.stubs.StubSdk;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubSdk.load(context, () -> {
            loaded = true;
            listener.onAdLoaded(this);
        }, () -> listener.onError(this, AdError.NETWORK_ERROR));
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the ad as if the user watched and closed it. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        StubSdk.later(() -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
        return true;
    }
}
