/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.lanmevan.stubs.StubSdk;

/** Shows an ad as if the user watched and closed it. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener listener;
    private boolean showing;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        showing = true;
        StubSdk.later(() -> listener.adDisplayed(ad), () -> {
            showing = false;
            listener.adHidden(ad);
        });
    }

    public void showAndRender(AppLovinAd ad, String placement) {
        showAndRender(ad);
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }
}
