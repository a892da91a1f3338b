/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jirbo.adcolony;

/** A video that rewards the user when watched. */
public class AdColonyV4VCAd extends AdColonyVideoAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    @Override
    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        AdColony.play(this, true);
    }
}
