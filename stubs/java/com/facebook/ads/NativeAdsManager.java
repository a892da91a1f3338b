/* Stand-in (stubs/) for the Facebook Audience Network SDK: only the members this library calls. */
package com.facebook.ads;

import android.content.Context;

import com.lanmevan.stubs.StubSdk;

import java.util.ArrayList;
import java.util.List;

/** A load gives as many ads as asked, each with its own id and a title from placement and number. */
public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        StubSdk.load(context, () -> {
            ads.clear();
            next = 0;
            for (int i = 1; i <= count; i++) {
                ads.add(new NativeAd(placementId + "-" + i, placementId + " ad " + i));
            }
            listener.onAdsLoaded();
        }, () -> listener.onAdError(AdError.NETWORK_ERROR));
    }

    public NativeAd nextNativeAd() {
        return next < ads.size() ? ads.get(next++) : null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
