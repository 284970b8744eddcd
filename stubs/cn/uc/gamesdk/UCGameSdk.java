/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Events go to the main looper. What the player answers on the SDK's own screens is set here:
 * the UC account signed in with (null: the login screen is closed), whether exit is confirmed and
 * whether init fails (no network).
 * Pay always ends unpaid: the order is created (7), then the player leaves it (8).
 */
public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    public static String account;
    public static boolean exitConfirmed, initFails;

    private final Set<SDKEventReceiver> receivers = new LinkedHashSet<>();
    private boolean inited;
    private String signedIn;
    private int orders;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    /** As a new process of the game (tests call it). */
    public void reset() {
        receivers.clear();
        inited = false;
        signedIn = null;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Only the Activity and initFails decide the outcome here, and the params that carry the real
     * UC SDK's game id are never read.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        inited = !initFails;
        post(inited ? 1 : 2, "no network");
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        signedIn = account;
        if (account == null) {
            post(5, "login screen closed");
        } else {
            post(4, account + ":" + UUID.randomUUID());
        }
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(signedIn != null ? 13 : 14);
        signedIn = null;
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.d("UCGameSdk", "pay " + params);
        OrderInfo order = new OrderInfo("uc" + (++orders), Float.parseFloat((String) params.get("amount")));
        post(7, order);
        post(8, order);
    }

    /**
     * The real SDK reports the role data to UC, but this stub only logs the params.
     */
    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        Log.d("UCGameSdk", "submitRoleData " + params);
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        post(exitConfirmed ? 15 : 16, "exit");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    private void post(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s != null && s.event() == event) {
                        m.setAccessible(true);
                        try {
                            m.invoke(receiver, Arrays.copyOf(args, m.getParameterCount()));
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
