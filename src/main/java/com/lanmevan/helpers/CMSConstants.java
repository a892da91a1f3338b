/*
 * Holds the shared constant values for the helpers package: creative type names, load-time limits,
 * ad event names, availability status strings, shared-preference keys and numeric ad type codes.
 * The class is final and has only static fields. CMSHelperFunctions reads SHARED_PREF_NAME,
 * ADV_ID_SHARED_KEY and COUNTRY_SHARED_KEY to store and read back the advertising ID and the
 * country.
 */
package com.lanmevan.helpers;

public final class CMSConstants {

    final public static String CMS_LOG_TAG = "SampleCMSLogTag";
    public final  static String CMS_CREATIVE_TYPE_HORIZONTAL_SPLASH = "splashH";
    public final  static String CMS_CREATIVE_TYPE_GIF = "gif";
    public final static String CMS_CREATIVE_TYPE_CUSTOM_1 = "custom1";
    public final static String CMS_CREATIVE_TYPE_CUSTOM_2 = "custom2";
    public final static String CMS_CREATIVE_TYPE_VERTICAL_SPLASH = "splashV";
    public final static String CMS_CREATIVE_TYPE_ICON = "icon";

    /**
     * These are plain ints with no unit given in the code. The three per-format limits are equal,
     * and only the load-all value is shorter.
     */
    public final static int CMS_BANNER_LOAD_TIME = 7000;
    public final static int CMS_NATIVE_LOAD_TIME = 7000;
    public final static int CMS_START_ACTION_LOAD_TIME = 7000;
    public final static int CMS_LOAD_ALL_ACTION_TIME = 3000;



    public final static String CMS_FULLSCREEN_AD_SHOW = "show";
    public final static String CMS_FULLSCREEN_AD_CLOSE = "close";
    public final static String CMS_FULLSCREEN_AD_REWARD = "reward";

    /**
     * Each ad format has a ready and a not-ready string; the start interstitial also has a third,
     * provider-loaded value.
     */
    public final static String CMS_BANNER_AVAIABLE = "bannerReady";
    public final static String CMS_BANNER_UNAVAIABLE = "bannerNotReady";
    public final static String CMS_NATIVE_AD_AVAIABLE = "nativeADAVail";
    public final static String CMS_NATIVE_AD_UNAVAIABLE = "nativeADunAVail";
    public final static String CMS_VIDEOREWARD_AVAIABLE = "vieorReady";
    public final static String CMS_VIDEOREWARD_UNAVAIABLE = "videorUNReady";
    public final static String CMS_STARTINTERSTITIAL_AVAIABLE = "startInterstitialReady";
    public final static String CMS_STARTINTERSTITIAL_UNAVAIABLE = "startInterstitialUNReady";
    public final static String CMS_STARTINTERSTITIAL_PROVIDER_LOADED = "startInterstitialProvLoad";



    public final  static String SHARED_PREF_NAME="com.cms.kovacnica";
    /**
     * This key is package-private, unlike the other keys, so only code in this package can name
     * the stored advertising ID.
     */
    final  static String ADV_ID_SHARED_KEY="com.cms.kovacnica.advid";
    public final static String COUNTRY_SHARED_KEY="com.cms.kovacnica.country";
    public final  static String SHOW_SHARED_KEY="com.cms.kovacnica.show";
    public final  static String SHOW_PLACEMENT_SHARED_KEY="com.cms.kovacnica.show.placement";
    public final  static String CLICK_SHARED_KEY="com.cms.kovacnica.click";
    public final  static String REMOVE_ADS_SHARED_KEY="com.cms.kovacnica.remads";
    public final  static String CLICK_PLACEMENT_SHARED_KEY="com.cms.kovacnica.click.placement";
    public final  static String ALL_CLICK_ADD_SHARED_KEY="com.cms.kovacnica.alladdclick";

    /**
     * The type codes skip 5. They are plain ints rather than an enum, so any int compiles where a
     * type code is expected.
     */
    public final static int BANNER_TYPE = 1;
    public final static int INTERSTITIAL_TYPE = 2;
    public final static int VIDEO_REWARD_TYPE = 3;
    public final static int NATIVE_TYPE = 4;
    public final static int START_INTERSTITIAL_TYPE = 6;





}
