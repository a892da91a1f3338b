/*
 * Picks the countryCode element out of a parsed response and upper-cases it. getIpCountry calls
 * the inherited getCountry, falls back to "WW" when no code arrived, and saves the result to
 * shared preferences when an editor exists.
 */
package com.lanmevan.parsers;

import android.content.Context;

import org.xml.sax.SAXException;

/**
 * Parser for service which give country of user
 */
public class CMSCountryParser extends CMSParser {
    private String countryPom = "";

    public CMSCountryParser(Context c) {
        super(c);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("countryCode")) {
            countryPom = getCurrentValue().toString().toUpperCase();
            setLoadStatus(true);
        }
    }

    public String getIpCountry() {
        getCountry();
        // A null or empty code, for example when no countryCode element was parsed, is replaced by
        // "WW".
        if (countryPom == null || countryPom.length() == 0) {
            countryPom = "WW";
        }

        if (sharedEditor != null) {
            sharedEditor.putString("com.cms.kovacnica.country", countryPom).apply();
        }
        return countryPom;
    }
}
