/*
 * Application subclass whose onCreate asks the UC SDK helper whether the process is in the
 * background, and calls super.onCreate in both cases.
 */
package com.pelmevan.msdk.api.sdk;

import android.app.Application;

import cn.uc.gamesdk.SDKHelper;

/**
 * Application
 */
public class HTApplication extends Application {

    @Override
    public void onCreate() {
        if (!SDKHelper.isBackground(this)) {
            super.onCreate();
        } else {
            super.onCreate();
        }
    }
}
