/* Stand-in (stubs/) for the Chartboost SDK: only the members this library calls. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNET_UNAVAILABLE, NO_AD_FOUND
    }
}
