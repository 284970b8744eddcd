/*
 * Subclasses give initPlatform, loginPlatform and payPlatform; this class builds the order request
 * from the order, stored pay data and common fields, and posts it to getOrderUrl. A reply with
 * state 1 carries data as a JSON string holding moid and pdata for payPlatform; any other state
 * carries code and msg, which go to the pay listener unchanged.
 */
package com.pelmevan.msdk.api.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelmevan.afinal.FinalHttp;
import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.IPlatform;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MRequestManager;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXMResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台基类: login goes to the platform; pay creates the order on the SDK's server first.
 */
public abstract class Platform implements IPlatform {

    protected Context platformContext;

    public Platform(Context cxt, InitBean initBean, YXMResultListener initListener) {
        platformContext = cxt;
        // Posted, so that initPlatform runs once the subclass's own fields (UC_SDK's receiver) are set.
        new Handler(Looper.getMainLooper()).post(() -> initPlatform(initListener));
    }

    protected abstract void initPlatform(YXMResultListener initListener);

    protected abstract void loginPlatform(YXMResultListener loginListener);

    protected abstract void payPlatform(Context cxt, DSOrderBean dorder, String moId, String pdata, YXMResultListener payListener);

    @Override
    public void login(Context cxt, YXMResultListener loginListener) {
        loginPlatform(loginListener);
    }

    @Override
    public void pay(Context cxt, DSOrderBean dorder, YXMResultListener payListener) {
        // A null extra or no stored pay data leaves that field out of the form entirely.
        AjaxParams params = new AjaxParams();
        params.put("money", dorder.getMoney());
        params.put("extra", dorder.getExtra());
        params.put("pdata", MultiSDKUtils.getPayPdata(platformContext));
        new MRequestManager(platformContext).addCommonParams(params);

        new FinalHttp().post(MultiSDKUtils.getOrderUrl(platformContext), params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject resultJson = new JSONObject(content);
                    if (resultJson.getInt("state") == 1) {
                        // data is JSON text inside the JSON, hence the second parse.
                        JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                        // Runs on the main thread, as FinalHttp posts onSuccess there; payPlatform
                        // gets this call's cxt, while the request fields were read through
                        // platformContext.
                        payPlatform(cxt, dorder, dataJson.getString("moid"), dataJson.getString("pdata"), payListener);
                    } else {
                        payListener.onFailture(resultJson.getInt("code"), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or lacks state, data, moid, pdata, code or msg,
                    // ends here as code 1 with the exception text.
                    payListener.onFailture(1, e.toString());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                // Passes FinalHttp's errorNo on: the HTTP status, or 0 when no answer was read.
                payListener.onFailture(code, msg);
            }
        });
    }
}
