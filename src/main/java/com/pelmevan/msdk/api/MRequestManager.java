/*
 * Adds the fields every request to the SDK's server carries: pid and gid from the manifest, and
 * uid and token of the stored account. AjaxParams drops uid and token while none is stored.
 */
package com.pelmevan.msdk.api;

import android.content.Context;

import com.pelmevan.afinal.http.AjaxParams;

public class MRequestManager {

    private Context mContext;

    public MRequestManager(Context cxt) {
        mContext = cxt;
    }

    public void addCommonParams(AjaxParams params) {
        params.put("pid", MultiSDKUtils.getPID(mContext));
        params.put("gid", MultiSDKUtils.getGID(mContext));
        params.put("uid", MultiSDKUtils.getYXUserid(mContext));
        params.put("token", MultiSDKUtils.getYXToken(mContext));
    }
}
