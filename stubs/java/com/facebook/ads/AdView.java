/* Stand-in (stubs/) for the Facebook Audience Network SDK: only the members this library calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.lanmevan.stubs.StubSdk;

/** A banner view: a plain solid placeholder with a short label. */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        StubSdk.placeholder(this, Color.rgb(59, 89, 152), "Facebook banner");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubSdk.load(getContext(), () -> {
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onError(this, AdError.NETWORK_ERROR);
        });
    }

    /** A destroyed view answers no load any more. */
    public void destroy() {
        listener = null;
    }
}
