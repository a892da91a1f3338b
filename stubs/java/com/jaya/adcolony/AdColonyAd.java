/* Stand-in (stubs/) for the AdColony SDK: only the members this library calls. */
package com.jaya.adcolony;

public class AdColonyAd {
}
