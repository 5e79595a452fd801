/*
 * Before each test, resets the SDK's and the wrapper's static state through reflection and copies
 * everything written to standard output into a buffer while still printing it. It then builds the
 * launcher activity. After each test it restores standard output and stops the timer and polling
 * left running. The helpers read that buffer to wait for or parse lines sent to the script, and
 * chain the init, consent and sign-in steps the account tests need, in that order.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.content.Intent;

import com.branefen.baselibs.utils.GameDurationTimer;
import com.game.usdk.GameUSDKTestBase;
import com.game.usdk.weidget.GameUSDKAgreementDialog;
import com.lanrato.h5gamessdk.H5SdkRule;
import com.selvinex.mylibrary.AdVideoModel;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * Launches the game as Robolectric starts it from the launcher intent (the game SDK's test base
 * gives the back-end stand-in and fresh SDK singletons), and keeps what Java sends to the script:
 * the engine stand-in prints it as "JS: text".
 */
public abstract class GameSideTestBase extends GameUSDKTestBase {

    protected ActivityController<AppActivity> game;
    /**
     * Every byte written to System.out during the test, appended from whichever thread prints;
     * StringBuffer's methods are synchronized.
     */
    private final StringBuffer out = new StringBuffer();
    private PrintStream stdout;

    /**
     * The statics are reset before the activity is built; otherwise one test's singletons and
     * login flags would carry into the next.
     */
    @Before
    public void launchGame() throws Exception {
        set("com.selvinex.sdk.YqSDK", "instance", null);
        set("com.selvinex.sdk.YqPlatform", "instance", null);
        set("com.selvinex.dq.SDK37Tools", "instance", null);
        set("com.selvinex.dq.SDK37Tools", "sShouldShowBindAccountEntry", false);
        set("com.selvinex.mylibrary.AdVideoImpl", "sAdVideoModel", new AdVideoModel());
        for (String flag : new String[]{"isInitFinished", "isLogin", "isRunCocosMainJsFile"}) {
            set("org.cocos2dx.javascript.plugin.YqSdkMgr", flag, false);
        }
        set("org.cocos2dx.javascript.plugin.YqSdkMgr", "initData", "");
        set("org.cocos2dx.javascript.plugin.YqSdkMgr", "adChannelDataModel", null);
        stdout = System.out;
        // Each write goes both to the real output and to the buffer, so lines stay visible while
        // tests search them.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                out.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                // Chunks are decoded as UTF-8, so multi-byte text written in one call survives.
                out.append(new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8));
            }
        }, true));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume with the launcher intent.
        game = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = game.get();
    }

    /** Ends what the game's start leaves running for the next test: the play-time timer and the pay result polling. */
    @After
    public void endGame() throws Exception {
        // Standard output is restored first, so a failure in the later steps does not leave the
        // copying stream in place.
        System.setOut(stdout);
        GameDurationTimer.stop();
        H5SdkRule.endPayPolling();
    }

    /**
     * Sets a static field by class name, private ones included; the null target works only for
     * static fields.
     */
    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The lines the script got so far. */
    protected String js() {
        return out.toString();
    }

    protected void waitForJs(String text) throws Exception {
        waitFor(() -> out.indexOf("JS: " + text) >= 0);
    }

    /**
     * The result envelope (the last argument) of the latest script call that starts so, e.g.
     * result("sdkVipReturn(") or result("OnSdkResultReturn(\"63\"").
     */
    protected JSONObject result(String call) throws Exception {
        String text = js();
        // Starts at the last line beginning with "JS: cc." and the call, so the newest result
        // wins; if there is none, lastIndexOf gives -1 and substring throws.
        String line = text.substring(text.lastIndexOf("JS: cc." + call));
        line = line.substring(0, line.indexOf('\n'));
        // Example: for JS: cc.OnSdkResultReturn("63","{\"code\":1}"), the text between the first
        // '(' and the last ')' is wrapped in brackets to form ["63","{\"code\":1}"], and its last
        // element is then parsed as an object.
        JSONArray args = new JSONArray("[" + line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')) + "]");
        return new JSONObject(args.getString(args.length() - 1));
    }

    /** Consents to the privacy agreement, then waits for the SDK's init result. */
    protected void consent() throws Exception {
        // The consent dialog shows only once the SDK asks for it, hence the wait before clicking
        // its OK button.
        waitFor(() -> agreement() != null);
        click(agreement().findViewById(id("btn_ok")));
        // Init counts as finished once initData holds something.
        waitFor(() -> !YqSdkMgr.initData().isEmpty());
    }

    /**
     * The first agreement dialog that is showing, or null while none is up.
     */
    private static Dialog agreement() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GameUSDKAgreementDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** The script starts, the player consents and signs in (the H5 SDK's login screen signs in by itself). */
    protected String bootAndLogin() throws Exception {
        YqSdkMgr.sdkInitFinished();
        consent();
        String account = signIn(ADULT_ID);
        YqSdkMgr.login();
        // The login call starts a screen, which startNext brings up; the script's loginReturn line
        // then marks the end.
        startNext();
        waitForJs("cc.loginReturn(");
        return account;
    }
}
