/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.lanmevan.stubs.StubSdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {
    /** Error code of a load that failed for want of a network. */
    public static final int NO_NETWORK = -103;

    private final Context context;
    private final String sdkKey;
    private int nativeAdsMade;

    private AppLovinSdk(Context context, String sdkKey) {
        this.context = context;
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // This stub builds a new object on every call and ignores the settings, while the AppLovin
        // SDK keeps one instance per key.
        return new AppLovinSdk(context, sdkKey);
    }

    public AdService getAdService() {
        return new AdService();
    }

    public NativeAdService getNativeAdService() {
        return new NativeAdService();
    }

    public PostbackService getPostbackService() {
        return new PostbackService();
    }

    public class AdService {
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            // The size argument is ignored here; the AppLovin SDK loads an ad of the size asked
            // for.
            StubSdk.load(context, () -> listener.adReceived(new AppLovinAd() {
            }), () -> listener.failedToReceiveAd(NO_NETWORK));
        }
    }

    public class NativeAdService {
        public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
            StubSdk.load(context, () -> {
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    nativeAdsMade++;
                    ads.add(new AppLovinNativeAd(nativeAdsMade, sdkKey + " ad " + nativeAdsMade));
                }
                listener.onNativeAdsLoaded(ads);
            }, () -> listener.onNativeAdsFailedToLoad(NO_NETWORK));
        }
    }

    public class PostbackService {
        public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
            StubSdk.load(context, () -> listener.onPostbackSuccess(url), () -> listener.onPostbackFailure(url, NO_NETWORK));
        }
    }
}
