/*
 * Robolectric tests of HTGame against UCGameSdk and a local SdkServer: each test sets what
 * UCGameSdk answers through its static fields, calls the game, and waits for the listener by
 * idling the main looper. setUp runs a debug init before every test, so each test starts
 * initialised. The server is made once on the port of the manifest's HT_URL and keeps its accounts
 * and tokens across tests.
 */
package com.pelmevan.msdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCGameSdk;

import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.HTApplication;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HTGameTest {
    /**
     * Static so one server outlives the per-test instances JUnit creates; binding the same port
     * again would fail.
     */
    private static SdkServer server;
    private final HTGame game = HTGame.getInstance();
    private Activity activity;
    private Result init;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (server == null) {
            server = new SdkServer(port());
        }
        // These static answers outlive a test, so they go back to what most tests expect: exit
        // confirmed and init succeeding.
        UCGameSdk.exitConfirmed = true;
        UCGameSdk.initFails = false;
        // Cleared so the first test's assertion proves init set it again.
        BaseYXMCore.isInitSuccess = false;
        init = init(true);
    }

    @Test
    public void appStartMakesHTApplication() {
        // Robolectric creates the application class the manifest names, so this checks that name.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HTApplication);
    }

    @Test
    public void initSucceedsAndDebugFlagGatesSendLog() throws Exception {
        assertTrue(init.bundle != null && BaseYXMCore.isInitSuccess);
        BaseYXMCore.sendLog("debug on");
        // The debug flag is static, so this init turns sendLog off and only "debug on" reaches the
        // log.
        init(false);
        BaseYXMCore.sendLog("debug off");
        assertEquals(List.of("debug on"), logs("HTGame", "debug"));
        UCGameSdk.initFails = true;
        // With initFails, UCGameSdk's initSdk posts its failure event, which the listener must see
        // as code 1.
        assertEquals(1, init(false).code);
    }

    @Test
    public void loginGivesServerAccount() throws Exception {
        Bundle a = login("ucA").bundle;
        assertTrue(BaseYXMCore.isLoginSuccess);
        // assertHas splits on spaces, so pid=1001, gid=2001, puid=ucA and token= must each appear
        // somewhere in the Bundle's text, in any order.
        assertHas(a.toString(), "pid=1001 gid=2001 puid=ucA token=");
    }

    @Test
    public void changeAccountAnswersSwitchListener() throws Exception {
        Result login = login("ucA");
        UCGameSdk.account = "ucB";
        Result change = new Result();
        // The switch must answer only the switch listener: the earlier login listener stays at one
        // call, and a later login still works.
        game.changeAccount(activity, change);
        assertEquals("ucB", change.await().bundle.getString("puid"));
        assertEquals(1, login.calls);
        assertNotNull(login("ucA").bundle);
    }

    @Test
    public void loginFailures() throws Exception {
        // A null account makes UCGameSdk report its login screen closed, expected as code 1.
        assertEquals(1, login(null).code);
        // With an empty account the sid is ':' plus a nonce, whose account part is empty, so
        // SdkServer refuses it; code 101 and its message must reach the listener unchanged.
        Result refused = login("");
        assertEquals(101 + "unknown ptoken or token", refused.code + refused.msg);
        // With the server stopped the connection is refused, and FinalHttp reports code 0; the
        // finally makes a new server so later tests have one even if these asserts fail.
        server.stop();
        try {
            Result down = login("ucA");
            assertEquals(0, down.code);
            assertTrue(down.msg, down.msg.contains("Connection refused"));
        } finally {
            server = new SdkServer(port());
        }
        // reset leaves UCGameSdk uninitialised, so its login throws AliNotInitException, which the
        // game must turn into code 1.
        UCGameSdk.defaultSdk().reset();
        assertEquals(1, login("ucA").code);
    }

    @Test
    public void logoutOnlyWhenSignedIn() throws Exception {
        Result out = new Result();
        // Set before login; logout answers this listener, not one passed to logout.
        game.setLogoutListener(out);
        login("ucA");
        game.logout(activity);
        assertNotNull(out.await().bundle);
        // UCGameSdk cleared the sign-in on the first logout, so this one must fail with "logout
        // fail.".
        game.logout(activity);
        // waitFor rather than await, because calls is already 1 from the first logout.
        waitFor(() -> out.calls == 2);
        assertEquals("1logout fail.", out.code + out.msg);
    }

    @Test
    public void payCreatesServerOrderThenUcPay() throws Exception {
        login("ucA");
        Result paid = new Result();
        // Two pays of the same order must each create a server order and then call UCGameSdk's
        // pay, which reports the order created and then left.
        game.pay(activity, new DSOrderBean("6.00", "role42"), paid);
        game.pay(activity, new DSOrderBean("6.00", "role42"), paid);
        // The pay listener is never answered here (calls stays 0), so completion is seen from
        // HTGame's two onPayUserExit log lines.
        waitFor(() -> logs("HTGame", "onPayUserExit").size() == 2);
        List<String> pays = logs("UCGameSdk", "pay");
        assertEquals(2, pays.size());
        // cpOrderId starts with the server's moid prefix "mo", and callbackInfo carries the
        // order's extra, role42.
        assertHas(pays.get(0), "cpOrderId=mo amount=6.00 accountId=ucA callbackInfo=role42");
        assertHas(pays.get(1), "cpOrderId=mo amount=6.00 accountId=ucA callbackInfo=role42");
        // SdkServer counts its moids up per order, so the two logged parameter sets differ.
        assertNotEquals(pays.get(0), pays.get(1));
        // UCGameSdk numbers its orders "uc" plus a counter, and that id must appear in HTGame's
        // log.
        assertTrue(logs("HTGame", "onCreateOrderSucc").get(0).contains("orderId --> uc"));
        assertEquals(0, paid.calls);
    }

    @Test
    public void payFailures() throws Exception {
        Result noLogin = new Result();
        // Before login no token is stored, so AjaxParams leaves it out and SdkServer refuses the
        // order with code 101.
        game.pay(activity, new DSOrderBean("6.00", "x"), noLogin);
        assertEquals(101, noLogin.await().code);
        login("ucA");
        Result noExtra = new Result();
        // A null extra is left out of the form, so the server's pay data has no callback_info, and
        // the game must report code 1 naming it.
        game.pay(activity, new DSOrderBean("6.00", null), noExtra);
        assertEquals(1, noExtra.await().code);
        assertTrue(noExtra.msg, noExtra.msg.contains("callback_info"));
    }

    @Test
    public void reportDataSubmitsRoleWithFallbackLevel() {
        game.reportData(1, new HashMap<>(Map.of("roleId", "r1", "roleName", "Hero", "roleLevel", "ten",
                "roleCTime", "1700000000", "serverId", "s1", "serverName", "Zone 1")));
        // "ten" is not a number and the level is expected as 1; the ", " after it in the map's
        // text proves exactly 1. assertHas splits on spaces, so "Zone 1" is checked only as
        // "Zone".
        assertHas(logs("UCGameSdk", "submitRoleData").get(0), "roleId=r1 roleName=Hero roleLevel=1, roleCTime=1700000000 zoneId=s1 zoneName=Zone");
    }

    @Test
    public void exitConfirmedOrCancelled() throws Exception {
        Result exit = new Result();
        game.exitGame(activity, exit);
        assertNotNull(exit.await().bundle);
        UCGameSdk.exitConfirmed = false;
        Result cancel = new Result();
        game.exitGame(activity, cancel);
        // With exitConfirmed false, UCGameSdk posts its cancel event, expected as code 1 with
        // "user cancel.".
        assertEquals("1user cancel.", cancel.await().code + cancel.msg);
    }

    private Result init(boolean debug) throws Exception {
        // Clears UCGameSdk's receivers, init and sign-in as a new process would, so each init
        // starts from nothing.
        UCGameSdk.defaultSdk().reset();
        InitBean bean = new InitBean();
        bean.setDebug(debug);
        Result r = new Result();
        game.init(activity, bean, r);
        return r.await();
    }

    private Result login(String account) throws Exception {
        // UCGameSdk reads account when its login runs, so it must be set before calling the game.
        UCGameSdk.account = account;
        Result r = new Result();
        game.login(activity, r);
        return r.await();
    }

    private static void assertHas(String text, String parts) {
        for (String part : parts.split(" ")) {
            assertTrue(text, text.contains(part));
        }
    }

    private int port() throws Exception {
        // The port comes from HT_URL so the game's requests reach this SdkServer.
        return new URL(MultiSDKUtils.getVerifyTokenUrl(activity)).getPort();
    }

    private static List<String> logs(String tag, String prefix) {
        // ShadowLog keeps every Log call of the test; this picks those of one tag whose message
        // starts with prefix.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).toList();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each running the Runnables queued on the
        // main looper, where FinalHttp and UCGameSdk post their answers; on timeout it returns
        // quietly and the caller's assert fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static class Result implements YXMResultListener {
        Bundle bundle;
        String msg;
        /**
         * code starts at -1 so it can be told from a reported 0; calls counts successes and
         * failures alike.
         */
        int code = -1, calls;

        @Override
        public void onSuccess(Bundle b) {
            bundle = b;
            calls++;
        }

        @Override
        public void onFailture(int c, String m) {
            code = c;
            msg = m;
            calls++;
        }

        Result await() throws InterruptedException {
            // Returns once any answer has come, or after waitFor's limit with calls still 0; it
            // does not wait for further answers.
            waitFor(() -> calls > 0);
            return this;
        }
    }
}
