/*
 * Checks WebViewActivity and its dsbridge JavaScript interface by calling the bridge directly, as
 * a page script would, and reading the results from the Robolectric WebView shadow. Pages are
 * opened the way the SDK opens them: the test takes the intent the game activity started and
 * builds the activity from it. Covered are the agreement page with its title, toast, token info,
 * unknown method, step count and close calls; the back-press confirm; a page that reopens as
 * SQWebviewDialog; and the account cancel screen reached from the settings page.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's web pages and the JS bridge their scripts call. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ScreenTestBase {

    /** What the page's script does: {@code _dsbridge.call(name, json)}. */
    static String js(DWebView webView, String method, String json) {
        // The bridge is the object registered under DWebView.BRIDGE_NAME; its call returns the
        // JSON answer synchronously.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
        String answer = bridge.call(method, json);
        // Work the bridge posted to the main looper runs before the answer is returned.
        idle(100);
        return answer;
    }

    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void agreementPageAndItsBridge() throws Exception {
        AgreementManager.getInstance().showUserAgreementView(game);
        WebViewActivity page = open(shadowOf(game).getNextStartedActivity());
        DWebView webView = (DWebView) find(page, "sq_h5_sdk_webview");
        // The loaded URL starts with the type 2 agreement URL; query parameters may follow it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(AgreementManager.getInstance().getUserAgreementUrl(2)));
        assertTrue(find(page, "toolbar").isShown());

        js(webView, "sdkSetTitle", "{\"title\":\"用户协议\"}");
        assertTrue(findByText(page.getWindow().getDecorView(), "用户协议").isShown());
        js(webView, "sdkToast", "{\"msg\":\"来自网页\"}");
        assertEquals("来自网页", toast());
        // Token info carries the app id set at bootstrap, 1001, as game_id.
        assertEquals("1001", new JSONObject(js(webView, "sdkGetTokeninfo", "{}")).getString("game_id"));
        // An unknown method answers with code -1 instead of throwing.
        assertEquals(-1, new JSONObject(js(webView, "sdkNoSuchMethod", "{}")).getInt("code"));

        // With ACTIVITY_RECOGNITION granted, sdkGetSteps answers by evaluating sdkGetStepsCallback
        // in the page, which is what the wait checks for.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        js(webView, "sdkGetSteps", "{\"showToast\":false}");
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("sdkGetStepsCallback"));

        js(webView, "sdkCloseBox", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Bundle bundle = new Bundle();
        // With show_nav 1 in the bundle and support_exit_conform=1 in the URL, pressing back
        // brings up the confirm dialog.
        bundle.putString("show_nav", "1");
        UrlManager.getInstance().startWebView(game, "https://h5-web.example/sdkpage/support.html?support_exit_conform=1", "帮助", bundle);
        WebViewActivity page = open(shadowOf(game).getNextStartedActivity());
        page.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View view = confirm.getWindow().getDecorView();
        assertEquals("确认退出当前页面吗？", text(view, "message"));
        tap(view, "positive");
        assertTrue(page.isFinishing());
    }

    /** A page asking to be a dialog (w_dialog=1) reopens as SQWebviewDialog, which the script closes. */
    @Test
    public void pageAsDialog() {
        String url = "https://h5-web.example/sdk_helper.html?page_type=2&w_dialog=1";
        UrlManager.getInstance().startWebView(game, url, "礼包", new Bundle());
        WebViewActivity page = open(shadowOf(game).getNextStartedActivity());
        // The activity finishes at once and hands the URL on to the dialog.
        assertTrue(page.isFinishing());
        SQWebviewDialog dialog = FloatViewManager.webviewDialog;
        assertTrue(dialog.isShowing());
        DWebView webView = (DWebView) find(dialog.getWindow().getDecorView(), "webview_dialog");
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Showing the dialog turns the game activity to portrait.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        js(webView, "sdkCloseBox", "{}");
        assertFalse(dialog.isShowing());
        // Closing also clears the static FloatViewManager.webviewDialog.
        assertEquals(null, FloatViewManager.webviewDialog);
    }

    /** A WeChat-login game: the page's cancel-account call opens the account cancel screen. */
    @Test
    public void accountCancel() {
        // Login model 2 marks a WeChat-login game, and the cancel screen then shows the WeChat
        // option.
        AccountManager.getInstance().setLoginModel(2);
        UrlManager.getInstance().startWebView(game, UrlManager.getInstance().getFloatViewURL(game, 11), "设置", new Bundle());
        WebViewActivity page = open(shadowOf(game).getNextStartedActivity());
        js((DWebView) find(page, "sq_h5_sdk_webview"), "sdkCancelLogin", "{}");
        assertTrue(page.isFinishing());

        Activity cancel = Robolectric.buildActivity(AccountCancelActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertTrue(find(cancel, "cancel_wechat_account").isShown());
        tap(cancel.getWindow().getDecorView(), "cancel_sq_account");
        Intent next = shadowOf(cancel).getNextStartedActivity();
        // Choosing the account cancel opens the cancel page with accountType=0 and finishes the
        // screen.
        assertTrue(next.getStringExtra("url").contains("/sdkpage/cancel.html?") && next.getStringExtra("url").endsWith("accountType=0"));
        assertTrue(cancel.isFinishing());
    }
}
