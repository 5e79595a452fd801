/*
 * Drives the account calls the game script makes through YqSdkMgr and checks what comes back. It
 * covers the login result handed to the script, a logout after switching accounts, and the
 * bind-phone page reporting to the script through its bridge. It also checks the menu, pages and
 * toast that the account, agreement, forum, help and link calls bring up. Each test starts from
 * bootAndLogin, so it begins signed in.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script's account calls, through the wrapper to the game SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends GameSideTestBase {

    /**
     * Waits until the activity has started another, then takes that intent off the queue, so each
     * call checks the page started by the call just before it.
     */
    private Intent started() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginHandsTheScriptTheUsersFields() throws Exception {
        String account = bootAndLogin();
        JSONObject result = result("loginReturn(");
        assertEquals(1, result.getInt("code"));
        // The data field is itself a JSON string, so it is parsed a second time; the signed-in
        // account serves as both uname and puid.
        JSONObject user = new JSONObject(result.getString("data"));
        assertEquals(account, user.getString("uname"));
        assertEquals(account, user.getString("puid"));
        assertFalse(user.getString("token").isEmpty());
        assertEquals("1000", user.getString("appID"));
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        bootAndLogin();
        YqSdkMgr.switchAccount();
        waitForJs("cc.logoutReturn()");
    }

    @Test
    public void bindPhonePageReportsItsResult() throws Exception {
        bootAndLogin();
        YqSdkMgr.bindPhone();
        // the page, as its script reports a bound phone through the JS bridge
        android.app.Activity page = startNext();
        WebView web = (WebView) page.findViewById(com.galrotor.cc.sgdbz_ta.R.id.sq_h5_sdk_webview);
        ((DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME)).call("sdkSyncBindPhone", "{\"code\":1}");
        // The bind result reaches the script as OnSdkResultReturn with "60" as its first argument.
        waitForJs("cc.OnSdkResultReturn(\"60\",");
    }

    @Test
    public void accountPagesOpen() throws Exception {
        bootAndLogin();
        // The base's setup clears the SDK37Tools flag, so the bind entry stays hidden.
        assertFalse(YqSdkMgr.shouldShowBindAccountEntry());
        YqSdkMgr.showAccountCenter();
        waitFor(() -> {
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && menu.isShowing();
        });
        // user agreement, anti-addiction agreement
        YqSdkMgr.openRegister();
        // The register call opens a page with type=2 in its URL, and the agreement call one with
        // type=1.
        assertTrue(started().getStringExtra("url").contains("type=2"));
        YqSdkMgr.openAgreement();
        assertTrue(started().getStringExtra("url").contains("type=1"));
        YqSdkMgr.showBBS();
        assertEquals("论坛", started().getStringExtra("title"));
        YqSdkMgr.faq();
        assertTrue(started().getStringExtra("url").startsWith("http"));
        YqSdkMgr.bindAccount();
        assertTrue(started().getStringExtra("url").startsWith("http"));
        YqSdkMgr.openLink("https://h5.example/event/spring.html");
        // The given link is kept whole, with a query appended after it.
        assertTrue(started().getStringExtra("url").startsWith("https://h5.example/event/spring.html?"));
        // the platform has no gift page
        YqSdkMgr.showGift();
        // With no gift page, the call ends in a toast naming feature type 2 rather than in a
        // started page.
        waitFor(() -> "not support perform feature type: 2".equals(ShadowToast.getTextOfLatestToast()));
    }
}
