/*
 * Manifest values come from the app's meta-data; the account and pay data live in the private
 * SharedPreferences file yx_sdk. Both URLs are the HT_URL text with a path appended, so that value
 * needs its trailing slash.
 */
package com.pelmevan.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The manifest's meta-data (HT_PID, HT_GID, HT_URL) and the logged-in YX account.
 */
public class MultiSDKUtils {

    public static String getPID(Context cxt) {
        return getMetaData(cxt, "HT_PID");
    }

    public static String getGID(Context cxt) {
        return getMetaData(cxt, "HT_GID");
    }

    public static String getVerifyTokenUrl(Context cxt) {
        return getMetaData(cxt, "HT_URL") + "verifytoken";
    }

    public static String getOrderUrl(Context cxt) {
        return getMetaData(cxt, "HT_URL") + "order";
    }

    public static String getYXUserid(Context cxt) {
        // Null until setYXUserid has stored a value; the same holds for token and pay data below.
        return prefs(cxt).getString("userid", null);
    }

    public static void setYXUserid(Context cxt, String userid) {
        save(cxt, "userid", userid);
    }

    public static void setYXUsername(Context cxt, String username) {
        save(cxt, "username", username);
    }

    public static String getYXToken(Context cxt) {
        return prefs(cxt).getString("token", null);
    }

    public static void setYXToken(Context cxt, String token) {
        save(cxt, "token", token);
    }

    public static String getPayPdata(Context cxt) {
        return prefs(cxt).getString("pay_pdata", null);
    }

    public static void setPayPdata(Context cxt, String pdata) {
        save(cxt, "pay_pdata", pdata);
    }

    private static void save(Context cxt, String key, String value) {
        // apply writes to disk in the background, but a later getString on the same preferences
        // already sees the new value.
        prefs(cxt).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context cxt) {
        // A different file from the sdk_user file that Util writes, so values saved there are not
        // read here.
        return cxt.getSharedPreferences("yx_sdk", Context.MODE_PRIVATE);
    }

    // aapt stores a number as an int, so the value is read as an Object.
    private static String getMetaData(Context cxt, String key) {
        try {
            // String.valueOf turns the integer 1001 that aapt stores into the text "1001" (the
            // test expects pid=1001), and a missing key into the text "null", not a null
            // reference; only an unknown package gives null.
            return String.valueOf(cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
