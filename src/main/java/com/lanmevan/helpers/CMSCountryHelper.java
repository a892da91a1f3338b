/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanmevan.helpers;

public class CMSCountryHelper {
}
