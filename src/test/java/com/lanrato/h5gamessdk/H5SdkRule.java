package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the H5 SDK as the program does: the back-end stand-in, the application side
 * (SDKAppManager.init, as GameUSDKApplicationProxy calls it) and a game activity on which
 * SQGamesSDK is initialised as SQPlatformSDK.initPlatform does. Also the tests' calls to the
 * stand-in's /test/ routes and a wait that runs the main looper while real threads work.
 */
public class H5SdkRule extends ExternalResource {
    /**
     * Set in before; init and the tests' dialogs use this same activity.
     */
    public Activity activity;
    public ActivityController<Activity> controller;
    /** What the init callback (slot 1) answered. */
    public final Result init = new Result();

    /** A callback that keeps what it was told. */
    public static class Result implements BaseGameSDKCallback {
        /**
         * code is boxed so null means no answer yet; onSuccess leaves msg untouched and onFailure
         * leaves bundle untouched.
         */
        public Integer code;
        public Bundle bundle;
        public String msg;

        @Override
        public void onSuccess(int code, Bundle bundle) {
            this.code = code;
            this.bundle = bundle;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Override
    protected void before() throws Exception {
        backend.BackendServer.start();
        // process statics outlive Robolectric's per-test application: the fast-click guard (the
        // clock restarts for each test) and the anti-addiction manager with its dialogs
        Field lastClick = SDKUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Field antiAddiction = AntiAddictionManager.class.getDeclaredField("instance");
        antiAddiction.setAccessible(true);
        antiAddiction.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Application-side init runs before the activity is built, keeping the app's start order.
        SDKAppManager.getInstance().init(app, 1037, new SQPlatformUrl(), ResConstant.class);
        // setup drives the activity through create, start and resume, so dialogs and popups can
        // attach to it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** SQGamesSDK's start on the game activity, as SQPlatformSDK.initPlatform makes it. */
    public void init() throws Exception {
        // onCreate comes before sqSDKInit; the 300 ms idle then runs the main looper so work
        // posted by init can run.
        SQGamesSDK.getInstance().onCreate(activity);
        SQGamesSDK.getInstance().sqSDKInit(activity, init);
        idle(300);
    }

    @Override
    protected void after() {
        // the SDK's managers are process singletons: stop what keeps running after a test
        AntiAddictionManager.getInstance().cancelAuthConfigTimerTask();
        GameDurationTimer.stop();
        UserInformation.getInstance().setLogin(false);
        // Each step runs on its own; endPayPolling throws if PayManager's private members cannot
        // be reached, which fails the teardown.
        endPayPolling();
    }

    /** Forgets the orders the pay result polling keeps and stops it, so no order's answer reaches a later test. */
    public static void endPayPolling() {
        try {
            // The static map is read with a null target; a missing field or method surfaces as
            // IllegalStateException wrapping the reflection error.
            Field orders = PayManager.class.getDeclaredField("mapPayInfo");
            orders.setAccessible(true);
            ((Map<?, ?>) orders.get(null)).clear();
            Method cancel = PayManager.class.getDeclaredMethod("cancelTimer");
            cancel.setAccessible(true);
            cancel.invoke(PayManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and moves its clock this many milliseconds, however slow the machine
     * (the SDK's double-click guard reads that clock); background work gets at least as long.
     */
    public static void idle(long ms) throws InterruptedException {
        // Loops in 10 ms steps: idle(300) makes 30 passes, moving the looper clock 300 ms and
        // sleeping at least 300 ms; a span that is not a multiple of 10 rounds up, e.g. 25 gives 3
        // passes, and 0 or less does nothing.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms of wall time after the call; the condition is tested before
        // each step, so one already true returns at once, and an exception it throws propagates.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The dialog of this type that is showing, or null. */
    public static <T extends Dialog> T showing(Class<T> type) {
        // Shown dialogs can include dismissed ones, so isShowing filters them; the first match in
        // shown order is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** A call to one of the stand-in's routes, as JSON. */
    public static String call(String url, Map<String, String> form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a form, setDoOutput makes HttpURLConnection send a POST with a URL-encoded body;
        // with null the request is a plain GET.
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Values are URL-encoded but keys are not; e.g. oaid=x and on=0 become
                // "oaid=x&on=0", in the map's iteration order.
                body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so a failing route fails the test; the body is
        // gathered in 4096-byte reads until read returns -1.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The requests the stand-in got on a route (host and path), with the code it answered. */
    public static JSONArray requests(String route) throws Exception {
        // The route goes in as an encoded query value; the array only grows, so tests keep its
        // length from before an action and read new entries from that index.
        return new JSONArray(call("https://sdk-api.example/test/log?route=" + URLEncoder.encode(route, "UTF-8"), null));
    }

    /** The last SMS code the stand-in sent to this phone. */
    public static String smsCode(String phone) throws Exception {
        // The phone number goes into the query unencoded; only the answer's code field is
        // returned.
        return new JSONObject(call("https://sdk-api.example/test/sms?phone=" + phone, null)).getString("code");
    }
}
