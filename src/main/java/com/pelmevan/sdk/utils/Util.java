/*
 * Stores user id, token and name in the private SharedPreferences file sdk_user; nothing here
 * reads them back, and MultiSDKUtils keeps its account in a separate file.
 */
package com.pelmevan.sdk.utils;

import android.content.Context;

public class Util {

    public static void setUserid(Context cxt, String userid) {
        save(cxt, "userid", userid);
    }

    public static void setToken(Context cxt, String token) {
        save(cxt, "token", token);
    }

    public static void setUsername(Context cxt, String username) {
        save(cxt, "username", username);
    }

    private static void save(Context cxt, String key, String value) {
        cxt.getSharedPreferences("sdk_user", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
