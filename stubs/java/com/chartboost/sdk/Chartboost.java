/* Stand-in (stubs/) for the Chartboost SDK: only the members this library calls. */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;
import com.lanmevan.stubs.StubSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Caches and shows ads by location; a shown ad plays as if the user watched and closed it. As the
 * SDK's autocaching does, a location whose ad was displayed is cached again.
 */
public class Chartboost {
    private static Activity activity;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    /**
     * The app ID and signature are ignored in this stub; the Chartboost SDK starts its session
     * with them.
     */
    public static void startWithAppId(Activity host, String appId, String appSignature) {
        activity = host;
    }

    public static void setDelegate(ChartboostDelegate newDelegate) {
        delegate = newDelegate;
    }

    public static void onCreate(Activity host) {
        activity = host;
    }

    public static void onStart(Activity host) {
        activity = host;
    }

    public static void onResume(Activity host) {
        activity = host;
    }

    public static void cacheInterstitial(final String location) {
        final ChartboostDelegate target = delegate;
        // The stub caches without first asking the delegate's shouldRequestInterstitial, which the
        // Chartboost SDK consults before a request.
        StubSdk.load(activity, () -> {
            cachedInterstitials.add(location);
            target.didCacheInterstitial(location);
        }, () -> target.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE));
    }

    public static void showInterstitial(final String location) {
        final ChartboostDelegate target = delegate;
        if (!cachedInterstitials.remove(location) || !target.shouldDisplayInterstitial(location)) {
            return;
        }
        StubSdk.later(() -> {
            target.didDisplayInterstitial(location);
            cacheInterstitial(location);
        }, () -> target.didCloseInterstitial(location),
                () -> target.didDismissInterstitial(location));
    }

    public static void cacheRewardedVideo(final String location) {
        final ChartboostDelegate target = delegate;
        StubSdk.load(activity, () -> {
            cachedRewardedVideos.add(location);
            target.didCacheRewardedVideo(location);
        }, () -> target.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE));
    }

    public static void showRewardedVideo(final String location) {
        final ChartboostDelegate target = delegate;
        // No display check is made here, while the Chartboost SDK asks its delegate before showing
        // a rewarded video.
        if (!cachedRewardedVideos.remove(location)) {
            return;
        }
        StubSdk.later(() -> {
            target.didDisplayRewardedVideo(location);
            cacheRewardedVideo(location);
        }, () -> target.didCompleteRewardedVideo(location, 1),
                () -> target.didCloseRewardedVideo(location));
    }
}
