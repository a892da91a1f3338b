/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.sdk;

public interface AppLovinPostbackListener {
    void onPostbackSuccess(String postbackUrl);

    void onPostbackFailure(String postbackUrl, int errorCode);
}
