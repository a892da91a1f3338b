/*
 * Static helpers that read device, network, install-source and identity details from an Android
 * Context and turn them into short strings, plus hashing and image-scaling arithmetic. getIdThread
 * and getSimCountry write to the preferences file named by CMSConstants.SHARED_PREF_NAME, and
 * getAdvId and getSimCountry read those keys back. A stored advertising ID therefore exists only
 * after getIdThread has run. checkFromGooglePlay also leaves the installer package name in the
 * public static storeName field as a side effect.
 */
package com.lanmevan.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class CMSHelperFunctions {

    /**
     * Returns the same fixed string for every call; the context argument is never read.
     */
    public synchronized static String uuid(Context context) {
        return "xxxxx";
    }

    /**
     * Example: manufacturer "Google" with model "Pixel 7" gives "Google Pixel 7". If the model
     * already starts with the manufacturer (a case-sensitive check), only the model is returned,
     * so the brand is not doubled.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is. Null or empty input
     * gives an empty string instead of throwing.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected; a network that
     * is still connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * This is looser than isNetworkAvailable: any active network counts, whether or not it is
     * connected yet.
     */
    private static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Holds the installer package name from the latest checkFromGooglePlay call that reached the
     * lookup. It stays null until then, and it is null afterwards when the installer is unknown.
     */
    public static String storeName = null;

    /**
     * The result defaults to allowed, so being offline and any exception from the lookup both
     * return true. It returns false only when the device is online and the installer name is null
     * or does not start with the Play Store package name.
     */
    public static boolean checkFromGooglePlay(Context c) {
        boolean allowed = true;
        if (isNetworkConnected(c)) {
            try {
                storeName = c.getPackageManager().getInstallerPackageName(c.getPackageName());
                if (storeName == null)
                    allowed = false;
                else {
                    if (!storeName.startsWith("com.android.vending"))
                        allowed = false;
                }
            } catch (Exception e) {

            }
        }
        return allowed;
    }

    /**
     * Returns the ID saved by getIdThread. When nothing is saved yet, it returns a fresh random
     * 34-character string that is not written back, so repeated calls before getIdThread give
     * different values.
     */
    public static String getAdvId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, 0);
        String id = prefs.getString(CMSConstants.ADV_ID_SHARED_KEY, "");
        if (id.length() == 0) {
            id = randomString();
        }
        return id;
    }

    /**
     * Draws 34 characters from a 37-symbol alphabet of lowercase letters, digits and '-'. It uses
     * a new unseeded Random on each call, so every result is independent.
     */
    private static String randomString() {
        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789-".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 34; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Stores and returns the Play services advertising ID only when ad tracking is not limited. In
     * every other case a random string is stored under the same key and an empty string is
     * returned: limited tracking, null info or a null ID, Play services missing or failing, or any
     * other exception. getAdvertisingIdInfo is a blocking call, so this method belongs on a
     * background thread.
     */
    public static String getIdThread(Context context) {
        String advertId = "";
        SharedPreferences prefs = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        try {
            if (context != null && Build.VERSION.SDK_INT > 11) {
                AdvertisingIdClient.Info adInfo = null;
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    try {
                        advertId = adInfo.getId();
                        boolean LAT = adInfo.isLimitAdTrackingEnabled();
                        if (!LAT && advertId != null) {
                            // commit writes synchronously, so the ID is on disk before the method
                            // returns.
                            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, advertId).commit();
                        } else {
                            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
                            advertId = "";
                        }
                    } catch (Exception ex) {
                        prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
                        advertId = "";
                    }
                } else {
                    // advertId still holds its empty initial value here, so the caller gets an
                    // empty string.
                    prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
                }
            } else {
                // Below SDK 12 the random fallback is saved with apply, which writes
                // asynchronously, unlike the commit used on every other path.
                prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).apply();
            }

        } catch (IOException e) {
            advertId = "";
            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
        } catch (GooglePlayServicesNotAvailableException e) {
            advertId = "";
            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            advertId = "";
            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            advertId = "";
            prefsEditor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
        }
        return advertId;
    }

    /**
     * Resolves the country as an upper-case ISO code from the SIM, falling back to the last saved
     * value and then to "WW". Example: SIM iso "rs" becomes "RS" and is saved.
     */
    public static String getSimCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, 0);
        String countryPom ="WW";

        if (prefs != null) {
            try {
                TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If getSimCountryIso returns null, toUpperCase throws. The catch turns that into
                // null, so the stored value below is used instead.
                countryPom = tel.getSimCountryIso().toUpperCase();
                if (countryPom != null && countryPom.length() > 0) {
                    SharedPreferences.Editor prefeditor = prefs.edit();
                    if (prefeditor != null) {
                        prefeditor.putString(CMSConstants.COUNTRY_SHARED_KEY, countryPom).apply();
                    }
                }
            } catch (Exception comporErr) {
                countryPom = null;
            }
            // An empty SIM iso skips the save above and lands here. Example: with nothing saved
            // yet, the result is "WW".
            if (countryPom == null || countryPom.length() == 0) {
                countryPom = prefs.getString(CMSConstants.COUNTRY_SHARED_KEY,"WW");
            }
        }
        return countryPom;
    }

    /**
     * Base64 with line breaks removed. A 20-byte SHA-1 digest becomes 28 characters ending in
     * one '='.
     */
    private static String convertToBase64(byte[] data) throws java.io.IOException {
        return Base64.encodeToString(data, 0, data.length, Base64.DEFAULT).replace("\n", "");
    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-1. It returns null when the SHA-1 algorithm
     * cannot be obtained or encoding throws. A null password is not caught, because getBytes is
     * called on it directly.
     */
    public static String computeSHAHash(String password) {
        MessageDigest mdSha1 = null;
        String SHAHash = null;
        try {
            mdSha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
        }

        if (mdSha1 != null) {

            try {
                mdSha1.update(password.getBytes("utf-8"));
                byte[] data = mdSha1.digest();
                SHAHash = convertToBase64(data);
            } catch (UnsupportedEncodingException ex) {
            } catch (IOException ex) {
            }
        }
        return SHAHash;
    }

    /**
     * Returns the lowercase hex MD5 of the input's bytes in the platform default charset: 32
     * characters for the 16-byte digest. It returns null only when MD5 is unavailable.
     */
    public static String computeMD5Hash(String input) {
        String md5 = null;
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");

            digest.update(input.getBytes());

            byte messageDigest[] = digest.digest();

            StringBuilder MD5Hash = new StringBuilder();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0-255, and the loop pads single
                // digits. Example: byte -1 gives "ff"; byte 10 gives "a", padded to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                MD5Hash.append(h);
            }
            md5 = MD5Hash.toString();

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        return md5;
    }

    /**
     * Asking about this app's own package (compared ignoring case) returns true without a lookup.
     * Any other name returns true unless the package manager reports it as not found.
     */
    public static boolean isAppInstaled(Context context, String uri) {
        boolean resultInstaled = true;
        if (!context.getPackageName().equalsIgnoreCase(uri)) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                resultInstaled = false;
            }
        }
        return resultInstaled;
    }

    /**
     * Combines a density bucket with a screen-size prefix. Each bucket needs dpi strictly above
     * its threshold, so exactly 480 falls to "xxhdpi" and 160 falls to "mdpi". Example: 420 dpi on
     * a normal-size layout gives "normal_xxhdpi". An undefined size class gets no prefix.
     */
    public static String getDensityAndScreenSize(Context mContext) {
        String result;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        if (metrics.densityDpi > 640)
            result = "xxxxhdpi";
        else if (metrics.densityDpi > 480)
            result = "xxxhdpi";
        else if (metrics.densityDpi > 320)
            result = "xxhdpi";
        else if (metrics.densityDpi > 240)
            result = "xhdpi";
        else if (metrics.densityDpi > 160)
            result = "hdpi";
        else if (metrics.densityDpi > 120)
            result = "mdpi";
        else
            result = "ldpi";
        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            result = "small_" + result;
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            result = "normal_" + result;
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            result = "large_" + result;
        } else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            result = "xlarge_" + result;
        }
        return result;
    }

    /**
     * Returns the default display's width and height in pixels, e.g. "1080x2220". Any failure
     * keeps "UNKNOWN".
     */
    public static String getResolution(Context mContext) {
        String screen_res = "UNKNOWN";
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point mScreenSize = new Point();
            display.getSize(mScreenSize);
            screen_res = String.valueOf(mScreenSize.x) + "x" + String.valueOf(mScreenSize.y);
        } catch (Exception ex) {
        }
        return screen_res;
    }

    /**
     * Wi-Fi gives "WIFI", and mobile gives the radio subtype name, or "UNKNOWN" for a subtype not
     * listed. No connection, and any other transport type, give "NO_NET".
     */
    public static String getNetType(Context mcContext) {
        ConnectivityManager cm = (ConnectivityManager) mcContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NO_NET";//not connected
        int type = info.getType();
        int subType = info.getSubtype();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "CDMA";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "EVDO_0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "EVDO_A";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPAP";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE";
            }
            return "UNKNOWN";
        }
        return "NO_NET";

    }

    /**
     * Returns the largest uniform scale that fits a myWidth x myHeight box inside maxWidth x
     * maxHeight. Example: 200x100 into 400x400 gives min(2.0, 4.0) = 2.0. The division is done in
     * float, so a zero size yields Infinity or NaN instead of throwing.
     */
    public static float calculate(int myWidth, int myHeight, int maxWidth, int maxHeight) {

        float scale = Math.min(((float) maxWidth / myWidth), ((float) maxHeight / myHeight));

        return scale;
    }

    /**
     * Returns a power-of-two sample size, reading outWidth and outHeight already set in options,
     * as left by a decode with inJustDecodeBounds. It doubles while both half-dimensions, divided
     * by the current size, still meet the request, so the decoded image stays at least the
     * requested size. Example: 4000x3000 requested at 1000x750 gives halves 2000x1500; the size
     * goes 1, 2, 4, then 500 < 1000 stops it at 4.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        // An image already within the request in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }
}
