/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.edityastudio.adview;

import android.app.Activity;

import com.edityastudio.sdk.AppLovinAd;
import com.edityastudio.sdk.AppLovinAdDisplayListener;
import com.edityastudio.sdk.AppLovinAdLoadListener;
import com.edityastudio.sdk.AppLovinAdVideoPlaybackListener;
import com.edityastudio.sdk.AppLovinSdk;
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
