/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jaya.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
