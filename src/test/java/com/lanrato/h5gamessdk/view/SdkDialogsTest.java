/*
 * Opens the SDK's real-name, anti-addiction and secure-phone dialogs through the same manager
 * calls the SDK uses, after a login against the test backend, and answers them as a player would.
 * Countdowns are run with idle, which advances the main looper's clock, while server replies are
 * awaited with waitFor. Two tests switch AccountManager to the BS model and restore it in finally,
 * because the flag stays set for later tests. The root and toolbarClose helpers locate views from
 * each dialog's window.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.h5gamessdk.H5SdkRule;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's dialogs, opened the way the managers open them, and a person's answers. */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest extends ScreenTestBase {

    /**
     * Lookups start at the decor view, so every view in the dialog's window is found by its
     * resource name.
     */
    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The close button of an SQToolbar (its fourth child). */
    private static View toolbarClose(View root) {
        // Index 3 depends on the toolbar's child order; a change to that layout breaks every
        // caller.
        return ((ViewGroup) find(root, "toolbar")).getChildAt(3);
    }

    /** Verifying: the poll finds no real name, so the real-name form comes back; it takes a valid ID. */
    @Test
    public void realNameAndInRealName() {
        loginWithNewAccount();
        // The dialogs need a logged-in user, so each test first waits for the login result.
        waitFor(() -> !loginResults.isEmpty());
        List<String> dismissed = new ArrayList<>();
        // The callback records the code and message given when the real-name flow ends; the test
        // reads them at the end.
        AntiAddictionManager.getInstance().showInRealNameDialog("", (code, msg) -> dismissed.add(code + " " + msg));
        SQInRealNameDialog verifying = showing(SQInRealNameDialog.class);
        // The verifying dialog starts at 60 seconds. Idling 60000 ms ends its poll, and since the
        // backend has no real name for the new account, the real-name form opens in its place.
        assertEquals("60秒", text(root(verifying), "progress"));
        assertTrue(find(root(verifying), "contact_customer_service").isShown());
        idle(60000);

        waitFor(() -> showing(SQRealNameDialog.class) != null);
        assertFalse(verifying.isShowing());
        View form = root(showing(SQRealNameDialog.class));
        assertTrue(text(form, "text_realname_tips").startsWith("根据相关政策规定，请您先完成实名认证"));
        // The form offers no close: its toolbar close is hidden, so the player has to submit.
        assertFalse(toolbarClose(form).isShown());
        type(form, "realname_edit", "张三");
        // A ten-digit number is refused with a length toast, and the form stays open.
        type(form, "idcard_edit", "1101051990");
        tap(form, "btn_realname");
        assertEquals("请检查身份证号码长度。", toast());
        type(form, "idcard_edit", "110105199003070025");
        tap(form, "btn_realname");
        // With the full number the flow ends with code 1 and the success message, and the form is
        // gone.
        waitFor(() -> !dismissed.isEmpty());
        assertEquals("1 实名认证成功", dismissed.get(0));
        assertNull(showing(SQRealNameDialog.class));
    }

    /** BS model: the plain-text dialogs, without customer service; the real-name text is the server's. */
    @Test
    public void bsRealNameAndInRealName() {
        // The BS flag lives on the AccountManager singleton, so it is reset in finally even when
        // an assertion fails.
        AccountManager.getInstance().setBSModel(true);
        try {
            loginWithNewAccount();
            waitFor(() -> !loginResults.isEmpty());
            List<String> dismissed = new ArrayList<>();
            AntiAddictionManager.getInstance().showInRealNameDialog("", (code, msg) -> dismissed.add(code + " " + msg));
            // In BS model the manager opens the BS subclasses, and the verifying dialog hides its
            // customer-service link.
            SQInRealNameDialog verifying = showing(SQBSInRealNameDialog.class);
            assertFalse(find(root(verifying), "contact_customer_service").isShown());
            idle(60000);

            waitFor(() -> showing(SQBSRealNameDialog.class) != null);
            View form = root(showing(SQBSRealNameDialog.class));
            // Here the tips text must equal the server's text exactly, unlike the prefix the
            // default form shows.
            assertEquals("根据国家规定，游戏用户需进行实名认证。", text(form, "text_realname_tips"));
            assertFalse(find(form, "btn_contact_customer_service").isShown());
            type(form, "realname_edit", "王五");
            type(form, "idcard_edit", "110105199003070025");
            tap(form, "btn_realname");
            waitFor(() -> !dismissed.isEmpty());
            assertEquals("1 实名认证成功", dismissed.get(0));
        } finally {
            AccountManager.getInstance().setBSModel(false);
        }
    }

    /** A minor at the limit: the countdown logs the player out. */
    @Test
    public void antiAddictionCountsDownToLogout() {
        loginWithNewAccount();
        waitFor(() -> !loginResults.isEmpty());
        // Opened with code 202 and this title and message; the dialog's button reads switch
        // account and a countdown tip is shown.
        AntiAddictionManager.getInstance().showAntiAddictionDialog(202, "健康游戏提示", "您是未成年人，当前时段无法进入游戏。", "", null);
        SQAntiAddictionDialog dialog = showing(SQAntiAddictionDialog.class);
        View view = root(dialog);
        // A short idle lets the dialog fill in its button and countdown text.
        idle(100);
        assertEquals("切换账号", text(view, "btn_ok"));
        assertTrue(text(view, "count_down_tips").startsWith("游戏将在"));
        assertTrue(UserInformation.getInstance().isLogin());
        // The player stays logged in until the countdown ends; 11000 ms of looper time runs it
        // out, which closes the dialog and logs out.
        idle(11000);
        assertFalse(dialog.isShowing());
        assertFalse(UserInformation.getInstance().isLogin());
    }

    /** BS model: a time-out answer counts 30 s down to the logout; a limit answer offers the switch. */
    @Test
    public void bsAntiAddiction() throws Exception {
        loginWithNewAccount();
        waitFor(() -> !loginResults.isEmpty());
        // minor_status 2 is the limit answer: the BS dialog shows minor_text and a switch-account
        // button.
        AntiAddictionManager.getInstance().processAntiResponseData(new JSONObject()
                .put("minor_status", "2").put("minor_text", "未成年人每日限玩1小时"), new AntiAddictionManager.AntiResult(), null);
        SQBSAntiAddictionDialog dialog = showing(SQBSAntiAddictionDialog.class);
        assertEquals("未成年人每日限玩1小时", text(root(dialog), "text_dialog_msg"));
        assertEquals("切换账号", text(root(dialog), "btn_ok"));

        // A second answer updates the same dialog: status 3 hides the button and starts the 30 s
        // countdown, which 31000 ms of idle runs to the logout.
        AntiAddictionManager.getInstance().processAntiResponseData(new JSONObject()
                .put("minor_status", "3").put("minor_text", "今日游戏时间已用完"), new AntiAddictionManager.AntiResult(), null);
        assertFalse(find(root(dialog), "btn_ok").isShown());
        assertEquals("游戏将在30秒后退出", text(root(dialog), "text_countdown"));
        idle(31000);
        assertFalse(dialog.isShowing());
        assertFalse(UserInformation.getInstance().isLogin());
    }

    /** BS model: a limit answer during the 30 s countdown stops it; the player stays logged in. */
    @Test
    public void bsAntiAddictionLimitStopsTheCountdown() throws Exception {
        loginWithNewAccount();
        waitFor(() -> !loginResults.isEmpty());
        AntiAddictionManager.getInstance().processAntiResponseData(new JSONObject()
                .put("minor_status", "3").put("minor_text", "今日游戏时间已用完"), new AntiAddictionManager.AntiResult(), null);
        SQBSAntiAddictionDialog dialog = showing(SQBSAntiAddictionDialog.class);
        // A status 2 answer during the countdown cancels it, so after the same 31 s the dialog
        // still shows and the player is still logged in.
        AntiAddictionManager.getInstance().processAntiResponseData(new JSONObject()
                .put("minor_status", "2").put("minor_text", "未成年人每日限玩1小时"), new AntiAddictionManager.AntiResult(), null);
        idle(31000);
        assertTrue(dialog.isShowing());
        assertTrue(UserInformation.getInstance().isLogin());
    }

    /** The policy wants a secure phone: a number that protects another account is refused with tips, a free one binds. */
    @Test
    public void bindSecurePhoneAndConfidentialInfoTips() throws Exception {
        // a phone login makes the account that 13800138007 protects
        View phonePage = openLogin().getWindow().getDecorView();
        // This phone login creates the account the number protects, so the bind step later finds
        // the number taken.
        type(phonePage, "phone_edit", "13800138007");
        tap(phonePage, "agree_agreement");
        tap(phonePage, "sq_h5_sdk_get_code");
        // The code button's countdown text shows a code was issued; smsCode reads the code the
        // test backend gave for that number.
        waitFor(() -> text(phonePage, "sq_h5_sdk_get_code").endsWith("s后重新获取"));
        type(phonePage, "code_edit", H5SdkRule.smsCode("13800138007"));
        idle(1100);
        tap(phonePage, "login");
        waitFor(() -> !loginResults.isEmpty());
        // Logging out and clearing results starts the next login fresh; 61 s of looper time runs
        // the code button's countdown out.
        SQGamesSDK.getInstance().sqSDKLogout(game, loginCallback);
        loginResults.clear();
        idle(61000);

        // secure_phone_required is on only around this login and is turned off in finally, so
        // other tests' logins don't ask for a phone.
        H5SdkRule.call("https://game-api.example/test/config", Collections.singletonMap("secure_phone_required", "1"));
        try {
            loginWithNewAccount();
            waitFor(() -> showing(SQBindSecurePhoneDialog.class) != null);
        } finally {
            H5SdkRule.call("https://game-api.example/test/config", Collections.singletonMap("secure_phone_required", "0"));
        }
        SQBindSecurePhoneDialog bind = showing(SQBindSecurePhoneDialog.class);
        // The bind dialog holds the login result until a phone is bound.
        assertTrue(loginResults.isEmpty());
        // This number already protects the first account, so asking for a code opens the
        // confidential-info tips, closed by confirm.
        type(root(bind), "phone_edit", "13800138007");
        tap(root(bind), "sq_h5_sdk_get_code");
        waitFor(() -> showing(SQConfidentialInfoTipsDialog.class) != null);
        SQConfidentialInfoTipsDialog tips = showing(SQConfidentialInfoTipsDialog.class);
        assertTrue(text(root(tips), "message").startsWith("该手机号已是其他账号的密保手机"));
        tap(root(tips), "confirm");
        assertFalse(tips.isShowing());

        // A number no account uses gets a code, and the bind delivers the held login result and
        // closes the dialog.
        type(root(bind), "phone_edit", "13800138008");
        tap(root(bind), "sq_h5_sdk_get_code");
        waitFor(() -> text(root(bind), "sq_h5_sdk_get_code").endsWith("s后重新获取"));
        type(root(bind), "code_edit", H5SdkRule.smsCode("13800138008"));
        idle(1100);
        tap(root(bind), "btn_bind_secure_phone");
        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        assertFalse(bind.isShowing());
        // Runs the code button's countdown out again, as after the first login.
        idle(61000);
    }
}
