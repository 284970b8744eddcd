/*
 * Lazily created singleton core for the UC platform; its only platform-specific job is building a
 * UC_SDK from the given context, init data and init listener.
 */
package com.pelmevan.msdk;

import android.content.Context;

import com.pelmevan.msdk.api.IPlatform;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.platform.UC_SDK;

/**
 * UC平台
 */
public class HTGame extends BaseYXMCore {

    private static volatile HTGame instance;
    private static final Object lock = new Object();

    private HTGame(){

    }

    /**
     * 获取UC平台实例
     */
    public static HTGame getInstance(){
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock so two threads that both passed the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new HTGame();
                }
            }
        }
        return instance;
    }

    @Override
    public IPlatform getPlatform(Context cxt, InitBean initBean, YXMResultListener initListener){
        return new UC_SDK(cxt, initBean, initListener);
    }
}
