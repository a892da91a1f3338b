/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jirbo.adcolony;

public class AdColonyAd {
}
