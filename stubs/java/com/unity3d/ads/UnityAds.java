/* Stand-in (stubs/) for the Unity Ads SDK: only the members this library calls. */
package com.unity3d.ads;

import android.app.Activity;

import com.lanmevan.stubs.StubSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * A game has the two placements a new Unity Ads project starts with, "video" (the default) and
 * "rewardedVideo". After initialize, each becomes ready when the device is online; a shown ad
 * plays to the end and its placement is ready again after it.
 */
public class UnityAds {
    public static final String[] PLACEMENTS = {"video", "rewardedVideo"};

    private static IUnityAdsListener listener;
    private static final Set<String> ready = new HashSet<>();
    private static boolean initialized;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener newListener) {
        listener = newListener;
        initialized = true;
        for (final String placement : PLACEMENTS) {
            StubSdk.load(activity, () -> {
                ready.add(placement);
                listener.onUnityAdsReady(placement);
            }, () -> listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, placement));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placement) {
        return ready.contains(placement);
    }

    public static boolean isReady() {
        return isReady(PLACEMENTS[0]);
    }

    public static void show(Activity activity, final String placement) {
        if (!ready.remove(placement)) {
            return;
        }
        StubSdk.later(() -> listener.onUnityAdsStart(placement),
                () -> listener.onUnityAdsFinish(placement, FinishState.COMPLETED), () -> {
                    ready.add(placement);
                    listener.onUnityAdsReady(placement);
                });
    }
}
