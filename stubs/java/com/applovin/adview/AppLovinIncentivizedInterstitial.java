/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.lanmevan.stubs.StubSdk;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(null, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** Plays the video as if the user watched it to the end and closed it. */
    public void show(Activity activity, Object rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener) {
        // The reward listener is never called in this stub, while the AppLovin SDK reports reward
        // verification through it; only the display and playback callbacks fire.
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        StubSdk.later(() -> displayListener.adDisplayed(shown),
                () -> playbackListener.videoPlaybackBegan(shown),
                () -> playbackListener.videoPlaybackEnded(shown, 100d, true),
                () -> displayListener.adHidden(shown));
    }
}
