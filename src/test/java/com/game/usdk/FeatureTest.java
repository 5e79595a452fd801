/*
 * Exercises the SDK's feature switch, its web page entry point, exit confirmation and lifecycle
 * forwarding under Robolectric, on top of the base class's init and login. Each test initialises
 * the SDK first. The page tests then trigger a feature and read back the Intent the test activity
 * was asked to start, checking its target class and its "url" extra. The bridge test brings that
 * page up as a live activity and calls the SDK through the object its web view registered. The
 * lifecycle test judges forwarding by the SDK's log output, since those calls return nothing.
 */
package com.game.usdk;

import android.app.Dialog;
import android.content.Intent;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.weidget.GameUSDKSplashView;
import com.game.usdk.weidget.webview.GameUSDKWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest extends GameUSDKTestBase {

    /**
     * Triggers a feature and returns the Intent it launched. It polls because the launch may
     * follow background work. getNextStartedActivity consumes the Intent, so the next call sees
     * only the next launch.
     */
    private Intent perform(int feature) throws Exception {
        GameUSDK.getInstance().performFeature(feature);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void supportedFeatures() throws Exception {
        initSdk();
        // Codes that must report as supported after init; the second loop lists codes that must
        // report false.
        for (int f : new int[]{1, 3, 4, 7, 9, 10, 11, 12, 15, 16, 17, 18}) {
            assertTrue("feature " + f, GameUSDK.getInstance().isFeatureSupported(f));
        }
        for (int f : new int[]{2, 13, 14, 20}) {
            assertEquals("feature " + f, false, GameUSDK.getInstance().isFeatureSupported(f));
        }
    }

    @Test
    public void featuresOpenTheirPages() throws Exception {
        initSdk();
        loginAdult();
        // agreements and personal-info lists in the SDK's own web view
        String[] agreementTypes = {"type=2", "type=1", "type=3", "type=4"};
        // Features 9 to 12 are paired by index with agreementTypes, so feature 9 must carry
        // "type=2", feature 10 "type=1", feature 11 "type=3" and feature 12 "type=4". Reordering
        // either side breaks the pairing.
        for (int i = 0; i < 4; i++) {
            Intent page = perform(9 + i);
            assertEquals(GameUSDKWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains(agreementTypes[i]));
        }
        assertTrue(perform(15).getStringExtra("url").endsWith("/sdkpage/personal.html"));
        assertTrue(perform(16).getStringExtra("url").endsWith("/sdkpage/thirdinfo.html"));
        // forum, customer service, bind phone, bind account: the H5 SDK's pages
        for (int f : new int[]{1, 17, 7, 20}) {
            assertTrue("feature " + f, perform(f).getStringExtra("url").startsWith("http"));
        }
    }

    @Test
    public void sdkPagesReachTheSdkThroughTheirJsBridge() throws Exception {
        initSdk();
        GameUSDK.getInstance().performFeature(15);
        // The page has to run as a real activity so that its web view exists and has registered
        // the bridge.
        android.app.Activity page = startNext();
        // Relies on the web view being the first child of the content frame.
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("gid=1000"));
        // The bridge is looked up by its registered name and invoked reflectively; call takes a
        // method name plus a JSON argument string and returns a string.
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        assertEquals("true", call.invoke(bridge, "sdkFeatureSupported", "{\"type\":16}"));
        call.invoke(bridge, "sdkPerformFeature", "{\"type\":16}");
        assertTrue(startNext().getIntent().getStringExtra("url").endsWith("/sdkpage/thirdinfo.html"));
        call.invoke(bridge, "sdkCloseBox", "{}");
        // Closing through the bridge finishes the activity hosting the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void openWebViewShowsThePageWithTheSdkParameters() throws Exception {
        initSdk();
        loginAdult();
        GameUSDK.getInstance().openWebView("https://h5.example/event/spring.html");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The caller's URL is kept as the prefix, and the SDK's parameters are appended after "?".
        assertTrue(page.getStringExtra("url").startsWith("https://h5.example/event/spring.html?"));
        // The title extra is a fixed string set by openWebView, whatever the URL.
        assertEquals("网页内容", page.getStringExtra("title"));
    }

    @Test
    public void exitAsksThenLetsTheGameQuit() throws Exception {
        initSdk();
        GameUSDK.getInstance().exit(activity, new GameUExitListener() {
            @Override
            public void exitSuccess() {
                events.add("exitSuccess");
            }
        });
        // exitSuccess fires only after the confirm button of the exit dialog is clicked.
        clickText(ShadowDialog.getLatestDialog(), "确认");
        waitFor(() -> events.contains("exitSuccess"));
    }

    @Test
    public void lifecycleReachesTheSdks() throws Exception {
        initSdk();
        GameUSDK.getInstance().onCreate(activity, null);
        // The splash must be the latest dialog right after onCreate returns.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof GameUSDKSplashView);
        java.util.ArrayList<android.view.View> text = new java.util.ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(text, "抵制不良游戏", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        GameUSDK.getInstance().onStart();
        GameUSDK.getInstance().onResume();
        GameUSDK.getInstance().onPause();
        GameUSDK.getInstance().onStop();
        GameUSDK.getInstance().onDestroy();
        // Every captured log message is joined so each forwarded call can be found as a line "sdk
        // <call> ~".
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        for (String call : new String[]{"onStart", "onResume", "onPause", "onStop", "onDestroy"}) {
            assertTrue(call, log.toString().contains("sdk " + call + " ~"));
        }
    }
}
