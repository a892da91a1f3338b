/* Stand-in (stubs/) for the AppLovin SDK: only the members this library calls. */
package com.applovin.sdk;

public interface AppLovinAd {
}
