/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jirbo.adcolony;

import android.app.Activity;

import com.lanmevan.stubs.StubSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each zone becomes "active" after configure when the device is online. */
public class AdColony {
    private static final Map<String, String> zoneStatus = new HashMap<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new CopyOnWriteArrayList<>();
    private static final List<AdColonyV4VCListener> rewardListeners = new CopyOnWriteArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        for (final String zone : zoneIds) {
            zoneStatus.put(zone, "loading");
            StubSdk.load(activity, () -> setZoneStatus(zone, "active"), () -> setZoneStatus(zone, "off"));
        }
    }

    private static void setZoneStatus(String zone, String status) {
        zoneStatus.put(zone, status);
        for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
            listener.onAdColonyAdAvailabilityChange("active".equals(status), zone);
        }
    }

    public static String statusForZone(String zone) {
        String status = zoneStatus.get(zone);
        return status != null ? status : "unknown";
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        rewardListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        rewardListeners.remove(listener);
    }

    /**
     * Both resume and pause do nothing in this stub, unlike AdColony, which uses these calls to
     * follow the host activity's lifecycle.
     */
    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    static void play(final AdColonyVideoAd ad, final boolean reward) {
        if (!"active".equals(statusForZone(ad.zoneId))) {
            return;
        }
        StubSdk.later(() -> ad.listener.onAdColonyAdStarted(ad), () -> {
            if (reward) {
                for (AdColonyV4VCListener listener : rewardListeners) {
                    listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
                }
            }
        }, () -> ad.listener.onAdColonyAdAttemptFinished(ad));
    }
}
