/* Stand-in (stubs/) for the Google Mobile Ads SDK: only the members this library calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.lanmevan.stubs.StubSdk;

/** A banner view: a plain solid placeholder with a short label. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        StubSdk.placeholder(this, Color.rgb(21, 101, 192), "AdMob banner");
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StubSdk.load(getContext(), () -> {
            if (listener != null) listener.onAdLoaded();
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        });
    }

    /** A destroyed view answers no load any more. */
    public void destroy() {
        listener = null;
    }
}
