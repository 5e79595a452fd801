/*
 * Base for the mediation tests. Before every test, setUpMediation runs resetMediation: it starts
 * the back end, clears the mediation's singletons, adapter flags and bridge state by reflection,
 * posts the media's network list and restarts the ad SDK; a fresh activity is then built. Tests
 * call initMediation, post space configs with space and bit, load ads, and move things along with
 * waitFor, which idles the main looper. startNext and tapText bring up and close the screens the
 * networks start, and post, postJson and get talk to the back end over HttpURLConnection.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the mediation as an app does, against the back-end stand-in (MediationRoutes), from
 * fresh singletons: Robolectric keeps statics from one test to the next, with a new application.
 */
public abstract class MediationTestBase {

    protected static final String MEDIATION = "https://adn.gamehubapis-cn.example/dirichlet/";

    protected Activity activity;
    /** The activity startNext brought up last. */
    protected org.robolectric.android.controller.ActivityController<? extends Activity> screen;
    /**
     * Filled by initMediation's listener and cleared once init ends; the list is synchronized, so
     * a callback off the test thread can add while waitFor reads.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUpMediation() throws Exception {
        resetMediation();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The mediation's singletons as a new process has them, the back end started. */
    public static void resetMediation() throws Exception {
        backend.BackendServer.start();
        // The static still holds the previous test's application; point it at this one.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        // Cleared before init, so no config, tracking or lifecycle state from the previous test
        // stays in these fields.
        reset("com.tapsdk.tapad.group.config.ConfigHelper", "instance");
        reset("com.tapsdk.tapad.group.config.MediationDynamicParamManager", "instance");
        reset("com.tapsdk.tapad.group.tracking.TrackingManager", "instance");
        reset("com.tapsdk.tapad.group.tracking.TelemetryServerUrlManager", "instance");
        reset("com.tapsdk.tapad.group.utils.ApplicationLifecycleMonitor", "registered");
        reset("com.tapsdk.tapad.group.DirichletAdManager", "dirichletAdConfig");
        ((java.util.concurrent.atomic.AtomicBoolean) field("com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge", "registered")
                .get(com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge.getInstance())).set(false);
        // Each adapter holder keeps a static initSuccess flag; clearing all four means no adapter
        // counts as started from the previous test.
        for (String holder : new String[]{"lib_csjadapter.TapCSJManagerHolder", "lib_gdtadapter.TapGDTManagerHolder",
                "lib_iqyadapter.TapIQYManagerHolder", "lib_tapadadapter.TapTapADNManagerHolder"}) {
            ((java.util.concurrent.atomic.AtomicBoolean) field("com.tapsdk.tapad." + holder, "initSuccess").get(null)).set(false);
        }
        // Tells the back end which networks the media config lists; the reply must be a JSON
        // object or the parse throws.
        post(MEDIATION + "test/media", "networks=2,3,4");
        // TapAd's own SDK, which the mediation starts through its adapter, starts afresh too
        com.tapsdk.tapad.RuntimeTestBase.restartSdk();
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Static fields are set with a null owner, while instance fields go through the class's
     * singleton accessor: get for DirichletAdManager, getInstance for the rest. A boolean field
     * gets false and any other field null, so a field of another primitive type would make set
     * throw.
     */
    private static void reset(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field f = field(className, name);
            Object owner = null;
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                Class<?> c = Class.forName(className);
                owner = (c.getSimpleName().equals("DirichletAdManager") ? c.getMethod("get") : c.getMethod("getInstance")).invoke(null);
            }
            f.set(owner, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** The mediation started for the ad server's media, as the TapADN plugin starts it. */
    protected void initMediation() throws Exception {
        // The media id and key are the ones the ad server routes know.
        DirichletAdConfig config = new DirichletAdConfig.Builder().withMediaId(backend.AdRoutes.MEDIA_ID)
                .withMediaName("game").withMediaKey(backend.AdRoutes.MEDIA_KEY).build();
        DirichletSdk.init(activity, config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                events.add("init");
            }

            @Override
            public void onInitFail(int code, String msg) {
                events.add("initFail " + code);
            }
        });
        // Waits for success or the failure code -1; any other failure code ends in a timeout.
        waitFor(() -> events.contains("init") || events.contains("initFail -1"));
        // and TapAd's SDK has its global config, so none of its start runs on into the next test
        // (a loaded machine may take a while; the jobs don't wait on it)
        for (int i = 0; i < 100 && com.tapsdk.tapad.GlobalConfigManager.InstanceHolder.INSTANCE.config == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(200);
        }
        // Cleared so each test sees only the events of its own loads.
        events.clear();
    }

    /** A space whose code bits the test chooses: each {network, code id, price, bidding, level}. */
    protected static void space(long spaceId, int adType, Object[]... bits) throws Exception {
        JSONArray array = new JSONArray();
        for (Object[] bit : bits) {
            // Each bit is read by position, as bit builds it: network, code id, price, bidding,
            // level.
            array.put(new JSONObject().put("network", bit[0]).put("id", bit[1]).put("price", bit[2])
                    .put("bidding", bit[3]).put("level", bit[4]));
        }
        postJson(MEDIATION + "test/space", new JSONObject().put("space_id", spaceId).put("ad_type", adType).put("bits", array));
    }

    protected static Object[] bit(int network, String id, long price, int bidding, int level) {
        return new Object[]{network, id, price, bidding, level};
    }

    /** Runs the main looper, with its timers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 polls, each idling 50 ms of looper time (10 s in all) and then sleeping 20 ms of
        // real time. The condition is checked only after idling, and an exception it throws ends
        // the wait.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Brings up the activity the program started last. */
    protected Activity startNext() throws Exception {
        // peek leaves the intent in place; get below takes it off the queue, so the next call sees
        // the next one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup runs the activity through create, start and resume, with the started intent.
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        return screen.get();
    }

    /** Taps the view showing this text and, when that finished the screen, ends it. */
    protected void tapText(View root, String text) throws Exception {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        view.performClick();
        // A finished screen is taken through pause, stop and destroy so its teardown runs; screen
        // is cleared so a later tap does not repeat this.
        if (screen != null && screen.get().isFinishing()) {
            screen.pause().stop().destroy();
            screen = null;
        }
        // Idles the looper once, so callbacks posted by the tap run before returning.
        waitFor(() -> true);
    }

    /**
     * Depth-first, returning the first TextView in pre-order whose text starts with the prefix, or
     * null.
     */
    protected static View findText(View root, String prefix) {
        if (root instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) root).getText()).startsWith(prefix)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static JSONObject post(String url, String form) throws Exception {
        return new JSONObject(send(url, "application/x-www-form-urlencoded", form));
    }

    protected static void postJson(String url, JSONObject body) throws Exception {
        send(url, "application/json", body.toString());
    }

    protected static JSONArray get(String url) throws Exception {
        return new JSONArray(read((HttpURLConnection) new URL(url).openConnection()));
    }

    private static String send(String url, String type, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return read(conn);
    }

    /**
     * getInputStream throws for an error status, so a failing back-end call fails the test.
     */
    private static String read(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return buf.toString("UTF-8");
    }
}
