/* Stand-in (stubs/) for the Google Mobile Ads SDK: only the members this library calls. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.lanmevan.stubs.StubSdk;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        StubSdk.load(context, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, () -> listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the video as if the user watched it to the end and closed it. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StubSdk.later(() -> listener.onRewardedVideoAdOpened(), () -> listener.onRewardedVideoStarted(),
                () -> listener.onRewarded(new RewardItem() {
                }), () -> listener.onRewardedVideoAdClosed());
    }
}
