/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.edityastudio.sdk;

public interface AppLovinPostbackListener {
    void onPostbackSuccess(String postbackUrl);

    void onPostbackFailure(String postbackUrl, int errorCode);
}
