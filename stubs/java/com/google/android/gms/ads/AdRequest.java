/* Stand-in (stubs/) for the Google Mobile Ads SDK: only the members this library calls. */
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code of a load that failed for want of a network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
