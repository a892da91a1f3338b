/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
