/* Stand-in (stubs/) for the Google Mobile Ads SDK: only the members this library calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.lanmevan.stubs.StubSdk;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StubSdk.load(context, () -> {
            loaded = true;
            listener.onAdLoaded();
        }, () -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad as if the user watched and closed it. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StubSdk.later(() -> listener.onAdOpened(), () -> listener.onAdClosed());
    }
}
