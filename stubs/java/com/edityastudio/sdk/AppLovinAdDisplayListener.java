/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.edityastudio.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
