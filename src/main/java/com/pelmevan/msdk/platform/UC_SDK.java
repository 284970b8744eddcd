/*
 * Adapts the UC game SDK to the Platform contract: login, account switch, logout, payment, role
 * reporting and exit each call UCGameSdk.defaultSdk() with mContext cast to Activity, and most
 * results arrive later through the ucReceiver event handlers rather than from the call itself.
 * Listeners passed in are kept in fields so those handlers can reach them, and isSwitchAccount
 * decides whether a login result goes to the login or the switch listener. A UC login success
 * hands its sid to verifyToken, which posts it to the verify-token URL and stores the returned
 * account before calling the listener. Every other method relies on mContext, which only
 * initPlatform sets.
 */
package com.pelmevan.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pelmevan.afinal.FinalHttp;
import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MRequestManager;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;
import com.pelmevan.sdk.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC实现类接口
 */
public class UC_SDK extends Platform {

    /**
     * Kept so the asynchronous receiver handlers can answer the call that started each operation;
     * each is replaced on every new call of the same kind.
     */
    private YXMResultListener pInitCallback;
    private YXMResultListener pLoginCallback;
    private YXMResultListener pSwitchCallback;
    private YXMResultListener pLogoutCallback;
    private YXMResultListener pExitCallback;

    /**
     * Set from platformContext in initPlatform and cast to Activity for every UC SDK call.
     */
    private Context mContext;

    private boolean isSwitchAccount = false;

    /**
     * UC-side account id (the "puid" from the verify response), filled in by verifyToken on
     * success.
     */
    private String ucAccountId;

    public UC_SDK(Context cxt, InitBean initBean, YXMResultListener initListener) {
        super(cxt, initBean, initListener);
    }

    @Override
    protected void initPlatform(YXMResultListener initListener){
        BaseYXMCore.sendLogNoDebug("uc initPlatform Succ.");
        // Stored before initSDK because the init result is delivered later through the receiver,
        // which reads this field.
        pInitCallback = initListener;
        mContext = platformContext;
        initSDK();
    }

    /**
     * 初始化UC平台
     */
    private void initSDK(){
        // Registered before initSdk so the init success or failure events can reach ucReceiver.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(ucReceiver);

        ParamInfo gameParamInfo = new ParamInfo();

        // UC游戏ID
        int ucGameId = 0;
        gameParamInfo.setGameId(ucGameId);
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        // A missing activity is only printed here, so pInitCallback is never told about that
        // failure.
        try {
            // 调用初始化函数,传入actvity和初始化参数
            UCGameSdk.defaultSdk().initSdk((Activity) mContext, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loginPlatform(YXMResultListener loginListener) {
        // The login result arrives later through ucReceiver. Exceptions here fail with code 1.
        isSwitchAccount = false;
        // Stored before the login call because success and failure come back through onLoginSucc
        // and onLoginFailed.
        pLoginCallback = loginListener;

        try {
            // Returns without a result; the outcome is a later receiver event.
            UCGameSdk.defaultSdk().login((Activity) mContext, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            loginListener.onFailture(1, e.getMessage());
        } catch (AliNotInitException e) {
            e.printStackTrace();
            loginListener.onFailture(1, e.getMessage());
        }
    }

    @Override
    public void logout(Context cxt) {
        try {
            // Success and failure from the SDK arrive through onLogoutSucc and onLogoutFailed; an
            // exception here is reported only if setLogoutListener has already supplied a
            // listener.
            UCGameSdk.defaultSdk().logout((Activity) mContext, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            if (pLogoutCallback != null) {
                pLogoutCallback.onFailture(1, e.getMessage());
            }
        } catch (AliNotInitException e) {
            e.printStackTrace();
            if (pLogoutCallback != null) {
                pLogoutCallback.onFailture(1, e.getMessage());
            }
        }
    }

    @Override
    public void setLogoutListener(YXMResultListener logoutListener) {
        // The only place pLogoutCallback is set, so logout results are dropped until this is
        // called.
        pLogoutCallback = logoutListener;
    }

    @Override
    public void changeAccount(Context cxt, YXMResultListener switchListener){
        // While this flag is set, login success and failure go to switchListener instead of the
        // login listener. loginPlatform and onLoginFailed clear it.
        isSwitchAccount = true;
        pSwitchCallback = switchListener;
        try {
            UCGameSdk.defaultSdk().login((Activity) mContext, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            switchListener.onFailture(1, e.getMessage());
        } catch (AliNotInitException e) {
            e.printStackTrace();
            switchListener.onFailture(1, e.getMessage());
        }
    }

    @Override
    protected void payPlatform(Context cxt, DSOrderBean dorder, String moId, String pdata, YXMResultListener payListener) {
        // The context and order bean are not used; only the order id and the pay data string reach
        // the UC payment call.
        ucDoPay(moId, pdata, payListener);
    }

    /**
     * 调用UC支付
     * @param moId 充值单ID
     * @param mData 支付数据
     * @param payListener 支付回调
     */
    private void ucDoPay(String moId, String mData, YXMResultListener payListener){
        try {
            // mData must be a JSON object holding callback_info, amount, notify_url, account_id,
            // sign_type and ucsign; a missing key or bad JSON throws JSONException and fails the
            // payment with code 1.
            JSONObject dataJson = new JSONObject(mData);

            SDKParams sdkParams = new SDKParams();
            sdkParams.put("callbackInfo", dataJson.getString("callback_info"));
            sdkParams.put("amount", dataJson.getString("amount"));
            sdkParams.put("notifyUrl", dataJson.getString("notify_url"));
            // The order id comes from moId, not from the JSON.
            sdkParams.put("cpOrderId", moId);
            sdkParams.put("accountId", dataJson.getString("account_id"));
            sdkParams.put("signType", dataJson.getString("sign_type"));
            sdkParams.put("sign", dataJson.getString("ucsign"));

            BaseYXMCore.sendLog("uc pay --> " + sdkParams.toString());
            try {
                // Any exception from the SDK pay call is reported to payListener with code 1; a
                // started payment itself produces no callback here, only the order logging events
                // in ucReceiver.
                UCGameSdk.defaultSdk().pay((Activity) mContext, sdkParams);
            } catch (Exception e) {
                e.printStackTrace();
                if (payListener != null) {
                    payListener.onFailture(1, e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (payListener != null) {
                payListener.onFailture(1, e.getMessage());
            }
        }
    }

    @Override
    public void reportData(int type, HashMap<String, String> mapData) {
        // The type argument is not used; the same role fields are sent whatever the report type.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", mapData.get("roleId"));
        sdkParams.put("roleName", mapData.get("roleName"));

        try {
            // Long.valueOf throws NumberFormatException for a missing or non-numeric level, so
            // "12" is sent as 12L while null or "abc" falls back to 1.
            sdkParams.put("roleLevel", Long.valueOf(mapData.get("roleLevel")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            sdkParams.put("roleLevel", 1);
        }

        try {
            // Same parsing as roleLevel, but a bad or missing creation time falls back to -1.
            sdkParams.put("roleCTime", Long.valueOf(mapData.get("roleCTime")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            sdkParams.put("roleCTime", -1);
        }
        // The game's serverId and serverName are sent as UC's zoneId and zoneName.
        sdkParams.put("zoneId", mapData.get("serverId"));
        sdkParams.put("zoneName", mapData.get("serverName"));
        try {
            // SDK errors here are only printed; reportData has no listener to notify.
            UCGameSdk.defaultSdk().submitRoleData((Activity) mContext, sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exitGame(Context cxt, YXMResultListener exitListener) {
        // Stored before the exit call because confirmation or cancellation arrives through onExit
        // or onExitCanceled.
        pExitCallback = exitListener;
        try {
            UCGameSdk.defaultSdk().exit((Activity) mContext, null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            exitListener.onFailture(1, e.getMessage());
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            exitListener.onFailture(1, e.getMessage());
        }
    }

    /**
     * 验证Token
     */
    private void verifyToken(String pToken, final YXMResultListener accountListener){
        MRequestManager mRequestManager = new MRequestManager(mContext);
        AjaxParams params = new AjaxParams();
        // The UC session id goes to the server under the key ptoken, alongside the common
        // parameters added next.
        params.put("ptoken", pToken);

        mRequestManager.addCommonParams(params);
        FinalHttp http = new FinalHttp();

        http.post(MultiSDKUtils.getVerifyTokenUrl(mContext), params, new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String content) {
                BaseYXMCore.sendLog("verify result received.");
                // With a null listener the response is ignored entirely, so no user data is stored
                // either.
                if (accountListener != null) {
                    try {
                        JSONObject resultJson = new JSONObject(content);
                        // A state of 1 means success; any other value passes the server's code and
                        // msg straight to the listener.
                        if (resultJson.getInt("state") == 1) {
                            String data = resultJson.getString("data");
                            JSONObject dataJson = new JSONObject(data);


                            // The same uid, username and token are written to both MultiSDKUtils
                            // and Util storage.
                            MultiSDKUtils.setYXUserid(platformContext, dataJson.getString("uid"));
                            MultiSDKUtils.setYXUsername(platformContext, dataJson.getString("uname"));
                            MultiSDKUtils.setYXToken(platformContext, dataJson.getString("token"));

                            Util.setUserid(platformContext, dataJson.getString("uid"));
                            Util.setToken(platformContext, dataJson.getString("token"));
                            Util.setUsername(platformContext, dataJson.getString("uname"));

                            ucAccountId = dataJson.getString("puid");

                            JSONObject pDataJson = new JSONObject();
                            pDataJson.put("accountid", ucAccountId);
                            // Saves {"accountid": puid} as the pay data for this account.
                            MultiSDKUtils.setPayPdata(mContext, pDataJson.toString());

                            Bundle mBundle = new Bundle();


                            mBundle.putString("token", dataJson.getString("token"));
                            mBundle.putString("pid", MultiSDKUtils.getPID(platformContext));
                            mBundle.putString("gid", MultiSDKUtils.getGID(platformContext));
                            mBundle.putString("puid", ucAccountId);

                            // Set before the listener runs, so code inside onSuccess already sees
                            // the login as successful.
                            BaseYXMCore.isLoginSuccess = true;
                            accountListener.onSuccess(mBundle);
                        } else {
                            accountListener.onFailture(resultJson.getInt("code"), resultJson.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing field in a successful response fails with
                        // code 1 and the exception text.
                        accountListener.onFailture(1, e.toString());
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                if (accountListener != null) {
                    // Network or HTTP failures forward the code and message from the HTTP library
                    // unchanged.
                    accountListener.onFailture(code, msg);
                }
            }
        });
    }

    /**
     * UC接收回调
     */
    private SDKEventReceiver ucReceiver = new SDKEventReceiver(){

        // Marks the core as initialized before notifying the init listener.
        @Subscribe(event = 1)
        private void onInitSucc(){
            BaseYXMCore.sendLogNoDebug("uc init Succ.");
            BaseYXMCore.isInitSuccess = true;
            if (pInitCallback != null) {
                pInitCallback.onSuccess(new Bundle());
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String desc){
            BaseYXMCore.sendLogNoDebug("uc init fail.data --> " + desc);
            if (pInitCallback != null) {
                pInitCallback.onFailture(1, desc);
            }
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid){
            // isSwitchAccount picks the listener; loginPlatform and onLoginFailed clear it.
            if (isSwitchAccount) {
                // The sid is not handed to the game directly; only a verified server account
                // reaches the listener.
                verifyToken(sid, pSwitchCallback);
            } else {
                verifyToken(sid, pLoginCallback);
            }
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            if (isSwitchAccount) {
                pSwitchCallback.onFailture(1, desc);
            } else {
                pLoginCallback.onFailture(1, desc);
            }
            // Cleared after a failure so the next login result goes back to the login listener by
            // default.
            isSwitchAccount = false;
        }

        // 订单创建成功事件
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo){
            // Order creation is only logged; no listener is called, and payListener is not
            // notified of the payment result here.
            String orderId = orderInfo.getOrderId();
            float orderAmount = orderInfo.getOrderAmount(); // 商品总金额
            int payWay = orderInfo.getPayWay(); // 支付方式类型
            String payWayName = orderInfo.getPayWayName(); // 支付方式名称
            BaseYXMCore.sendLog("onCreateOrderSucc --> " + "\norderId --> " + orderId +
                    "\norderAmount --> " + orderAmount + "\npayWay --> " + payWay + "\npayWayName --> " + payWayName);

        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo){
            BaseYXMCore.sendLog("onPayUserExit --> " + "\norderId --> " + orderInfo.getOrderId());

        }

        @Subscribe(event = 13)
        private void onLogoutSucc(){
            // Reported only if setLogoutListener has supplied a listener; the success bundle is
            // empty.
            if (pLogoutCallback != null) {
                pLogoutCallback.onSuccess(new Bundle());
            }
        }

        @Subscribe(event = 14)
        private void onLogoutFailed(){
            if (pLogoutCallback != null) {
                pLogoutCallback.onFailture(1, "logout fail.");
            }
        }

        @Subscribe(event = 15)
        private void onExit(String desc){
            // The description is ignored and an empty bundle signals confirmed exit to the
            // listener set in exitGame.
            pExitCallback.onSuccess(new Bundle());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc){
            // A cancelled exit is reported as failure code 1 so the game keeps running.
            pExitCallback.onFailture(1, "user cancel.");
        }

    };
}
