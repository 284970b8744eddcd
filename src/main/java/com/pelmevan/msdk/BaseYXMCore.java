/*
 * Keeps one IPlatform, made by the subclass in init, and a static debug flag that sendLog reads.
 * init must come before every other instance call, as platform is null until then. Each init
 * replaces both the platform and the debug flag, so later calls go to the newest platform.
 */
package com.pelmevan.msdk;

import android.content.Context;
import android.util.Log;

import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.IPlatform;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXMResultListener;

import java.util.HashMap;

/**
 * SDK核心: hands each call of the game to the platform that getPlatform makes.
 */
public abstract class BaseYXMCore {

    private static final String TAG = "HTGame";

    /**
     * Nothing in this class writes them; the test clears isInitSuccess before each init and then
     * reads both flags.
     */
    public static boolean isInitSuccess, isLoginSuccess;

    /**
     * Static, so the debug flag from the most recent init on any instance decides sendLog for all
     * of them.
     */
    private static boolean debug;

    private IPlatform platform;

    public void init(Context cxt, InitBean initBean, YXMResultListener initListener) {
        debug = initBean.isDebug();
        platform = getPlatform(cxt, initBean, initListener);
    }

    public void login(Context cxt, YXMResultListener loginListener) {
        platform.login(cxt, loginListener);
    }

    public void logout(Context cxt) {
        platform.logout(cxt);
    }

    public void setLogoutListener(YXMResultListener logoutListener) {
        platform.setLogoutListener(logoutListener);
    }

    public void changeAccount(Context cxt, YXMResultListener switchListener) {
        platform.changeAccount(cxt, switchListener);
    }

    public void pay(Context cxt, DSOrderBean order, YXMResultListener payListener) {
        platform.pay(cxt, order, payListener);
    }

    public void reportData(int type, HashMap<String, String> mapData) {
        platform.reportData(type, mapData);
    }

    public void exitGame(Context cxt, YXMResultListener exitListener) {
        platform.exitGame(cxt, exitListener);
    }

    public abstract IPlatform getPlatform(Context cxt, InitBean initBean, YXMResultListener initListener);

    /**
     * Logs under tag HTGame only while the last init had debug set; sendLogNoDebug below ignores
     * the flag.
     */
    public static void sendLog(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void sendLogNoDebug(String msg) {
        Log.d(TAG, msg);
    }
}
