/* Stand-in (stubs/) for Google Play services: only the members this library calls. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
