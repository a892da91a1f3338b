/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jirbo.adcolony;

/** Plays the zone's video as if the user watched it and closed it. */
public class AdColonyVideoAd extends AdColonyAd {
    final String zoneId;
    AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        AdColony.play(this, false);
    }
}
