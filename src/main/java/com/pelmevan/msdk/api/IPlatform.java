/*
 * The operations BaseYXMCore forwards; results come back through the YXMResultListener passed in,
 * while logout takes no listener and reportData has none.
 */
package com.pelmevan.msdk.api;

import android.content.Context;

import java.util.HashMap;

public interface IPlatform {

    void login(Context cxt, YXMResultListener loginListener);

    void logout(Context cxt);

    void setLogoutListener(YXMResultListener logoutListener);

    void changeAccount(Context cxt, YXMResultListener switchListener);

    void pay(Context cxt, DSOrderBean order, YXMResultListener payListener);

    void reportData(int type, HashMap<String, String> mapData);

    void exitGame(Context cxt, YXMResultListener exitListener);
}
