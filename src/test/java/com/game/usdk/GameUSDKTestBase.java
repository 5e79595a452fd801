/*
 * Shared harness that starts the game SDK the way the wrapper does and talks to its back end over
 * HTTP. setUpSdk gives every test a fresh activity and empties the SDK's static state by
 * reflection. Tests then call initSdk and, where needed, loginAdult. Both drive the SDK while post
 * and log reach the servers directly to prepare accounts and read the requests they received.
 * waitFor is the common sync point: it advances the main looper and sleeps so background requests
 * can finish.
 */
package com.game.usdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.branefen.baselibs.utils.EncUtil;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the game SDK as the wrapper does (switch-account listener, init with the privacy
 * agreement, login) against the back-end stand-in. The SDK's singletons outlive a test in
 * Robolectric's sandbox, so each test starts from fresh ones.
 */
public abstract class GameUSDKTestBase {

    /**
     * The tests rely on the back end treating ADULT_ID as an adult and MINOR_ID as a minor when
     * real-naming.
     */
    protected static final String ADULT_ID = "110101199003071233";
    protected static final String MINOR_ID = "11010120150307123X";

    protected Activity activity;
    /**
     * Listener callbacks record their outcome here in arrival order, for example "loginFail <code>
     * <msg>". JUnit builds a new instance per test, so the list starts empty each time.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        backend.BackendServer.start();
        // Each named static is cleared so nothing from an earlier test is reached through it. A
        // renamed or removed field makes setup fail with a reflection exception.
        reset("com.game.usdk.GameUSDK", "instance");
        reset("com.game.usdk.plugin.GameUProxyUser", "instance");
        reset("com.game.usdk.plugin.GameUProxyPay", "instance");
        reset("com.game.usdk.manager.DataReportManager", "instance");
        reset("com.game.usdk.manager.AntiAddictionManager", "instance");
        reset("com.game.usdk.manager.PushManager", "instance");
        reset("com.game.usdk.manager.ShareRequestManager", "instance");
        reset("com.game.usdk.plugin.share.ShareCore", "INSTANCE");
        reset("com.game.usdk.model.UserInformation", "instance");
        // Several fields can be reset at once; each goes to the default for its type.
        reset("com.game.usdk.platform.Platform", "mLoginListener", "isWantLogin");
        reset("com.game.usdk.manager.SelfCheckManager", "sContext", "sFloatButton", "sSelfCheckResultDialog", "sTipsDialog");
        reset("com.game.usdk.manager.EventManager", "sEventEnabled");
        reset("com.game.usdk.manager.MsaManager", "cert");
        reset("com.branefen.baselibs.utils.SDKUtil", "lastClickTime");
        // the H5 SDK's pay result polling of an earlier test
        reset("com.lanrato.h5gamessdk.manager.PayManager", "instance", "timerRun");
        // The map is emptied in place rather than nulled, so its holder keeps a usable map.
        clear("com.lanrato.h5gamessdk.manager.PayManager", "mapPayInfo");
        // Also called here, so a clean start does not depend on the previous test's @After having
        // run.
        resetShared();
        // Built only after the resets, so the activity's creation sees fresh state.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the game SDK's start leaves in other areas' singletons, for the next test. */
    @After
    public void resetShared() throws Exception {
        reset("com.galrotor.component.sqhttpdns.SQHttpDns", "INSTANCE");
        reset("com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager", "INSTANCE");
        reset("com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager", "manager");
        reset("com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager", "INSTANCE");
        reset("com.galrotor.component.sqhttpdns.manager.QualityReportManager", "instance");
        reset("com.galrotor.component.sqhttpdns.net.NetworkManager", "INSTANCE");
        reset("com.galrotor.component.sqad.SqadPreferences", "isPersonalizedEnabled");
        // the file provider's roots are per test
        clear("android.support.v4.content.FileProvider", "sCache");
    }

    /** Empties the named static map. */
    private static void clear(String className, String field) throws Exception {
        // The field must be static and hold a non-null Map, or the get, cast or clear throws.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    /** Sets the named static fields of the class to null / false. */
    private static void reset(String className, String... fields) throws Exception {
        Class<?> c = Class.forName(className);
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // For an enum class the field is written on its first constant, which resets an
            // instance field of an enum singleton. For any other class the target is null, so the
            // field must be static.
            Object target = c.isEnum() ? c.getEnumConstants()[0] : null;
            Class<?> t = f.getType();
            // boolean, long and int go to false, 0L and 0; every other type goes to null. A
            // primitive of another type, such as float, would throw IllegalArgumentException here.
            f.set(target, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null);
        }
    }

    /** init as SDK37Tools.SDKInit does, consenting to the privacy agreement. */
    protected void initSdk() throws Exception {
        // Counts the init requests before this call, so the wait below can recognise the one this
        // init sends.
        int inits = log("init").length();
        GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                events.add("switchAccount");
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                events.add("switchAccountFail");
            }
        });
        GameUSDK.getInstance().init(activity, new GameUInitListener() {
            @Override
            public void initSuccess() {
                events.add("initSuccess");
            }

            @Override
            public void initFail(int code, String msg) {
                events.add("initFail " + code + " " + msg);
            }
        });
        // Runs pending main-thread work so the agreement dialog, if init shows one, exists before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matched by simple class name; when no consent dialog is showing, init goes on without a
        // click.
        if (dialog != null && dialog.isShowing() && dialog.getClass().getSimpleName().equals("GameUSDKAgreementDialog")) {
            click(dialog.findViewById(id("btn_ok")));
        }
        waitFor(() -> events.contains("initSuccess"));
        // the game config answered and taken in
        waitFor(() -> log("init").length() > inits);
        Field initResp = GameUSDK.class.getDeclaredField("initResp");
        initResp.setAccessible(true);
        waitFor(() -> initResp.get(GameUSDK.getInstance()) != null);
    }

    /**
     * An account of the H5 SDK's account server, optionally real-named; its session is kept where
     * the H5 SDK keeps it, so login goes through its auto login.
     */
    protected String signIn(String idNumber) throws Exception {
        // nanoTime modulo 100000000 gives up to eight digits after "gu", so repeated calls get
        // distinct accounts in practice.
        String name = "gu" + System.nanoTime() % 100000000;
        JSONObject reg = post("https://sdk-api.example/index.php?c=api-register&a=act_register",
                "login_account=" + name + "&password=" + enc("secret123"));
        // The session token from registration, used for the real-name call and stored below for
        // auto login.
        String appPst = reg.getJSONObject("data").getString("app_pst");
        if (idNumber != null) {
            post("https://sdk-api.example/index.php?c=user-userinfo&a=act_real_name",
                    "app_pst=" + appPst + "&name=" + enc("张三") + "&idcard=" + enc(idNumber));
        }
        // commit writes synchronously, so the session is in place before login reads the
        // preferences.
        activity.getSharedPreferences("sq_h5_sdk_prefs", 0).edit().putString("app_pst", appPst)
                .putString("SHOW_ACCOUNT", name).commit();
        return name;
    }

    /** login as SDK37Tools.login does; the H5 SDK's login screen signs in by itself. */
    protected GameUser[] login() throws Exception {
        // A one-slot array lets the anonymous listener hand the user back. It is still null on
        // return, so callers must wait for it.
        final GameUser[] user = new GameUser[1];
        GameUSDK.getInstance().login(activity, new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser gameUser) {
                user[0] = gameUser;
                events.add("loginSuccess");
            }

            @Override
            public void loginFail(int code, String errMsg) {
                events.add("loginFail " + code + " " + errMsg);
            }
        });
        // Bringing up the login activity is what starts its auto login with the stored session.
        startNext();
        return user;
    }

    /** Waits for the next activity the program starts and brings it up. */
    protected Activity startNext() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Instantiates whatever activity class the Intent names, passing the Intent itself so its
        // extras reach the activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    protected GameUser loginAdult() throws Exception {
        signIn(ADULT_ID);
        GameUser[] user = login();
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** Clicks the view of the dialog whose text is exactly this. */
    protected static void clickText(Dialog dialog, String text) {
        ArrayList<View> out = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : out) {
            // findViewsWithText also returns partial, case-insensitive matches, so exact equality
            // picks the right view. Every match must be a TextView or the cast throws.
            if (text.equals(String.valueOf(((android.widget.TextView) v).getText()))) {
                click(v);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so a missing handler
        // fails here at once.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms looper time plus 50 ms real sleep allow about 10 s of looper time
        // and at least 10 s of real time before failing.
        for (int i = 0; i < 200; i++) {
            // lets the program's timers run along with the background requests
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // Real sleep gives background threads, such as HTTP requests, time to deliver results.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The text fields under the view, in layout order. */
    protected static List<android.widget.EditText> edits(View view) {
        List<android.widget.EditText> out = new ArrayList<>();
        // Depth-first in child order, so index 0 is the first text field in the layout; tests fill
        // name then ID by that order.
        if (view instanceof android.widget.EditText) {
            out.add((android.widget.EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(edits(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static String enc(String text) throws Exception {
        // The EncUtil output is URL-encoded so it survives inside a form body.
        return java.net.URLEncoder.encode(EncUtil.enc(text), "UTF-8");
    }

    /** The fields of the requests the game SDK's back end received under a key. */
    protected static JSONArray log(String key) throws Exception {
        // Tests take this array's length before an action and read entries from that index to see
        // only the requests the action caused.
        return new JSONArray(read(open("https://gameapi.example/test/log?key=" + key)));
    }

    protected static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Posts the form as UTF-8 and parses the reply as one JSON object; a non-2xx status makes
        // getInputStream throw.
        return new JSONObject(read(conn));
    }

    private static HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String read(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            // Stops when read returns -1 at end of stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return buf.toString("UTF-8");
    }
}
