/*
 * Covers start-up and login: init with a configured notice, token verification with real-naming
 * inside the SDK, and refusal of minors both at once and on a later start. Tests set server state
 * with post and find new server entries by comparing log lengths taken before the action. They
 * follow the UI by the type of the latest or still-showing dialog.
 */
package com.game.usdk;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.usdk.model.GameUser;
import com.game.usdk.weidget.GameUSDKAgreementDialog;
import com.game.usdk.weidget.GameUSDKInRealNameDialog;
import com.game.usdk.weidget.GameUSDKNoticeDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitLoginTest extends GameUSDKTestBase {

    @Test
    public void initAsksConsentThenConfiguresAndInitsThePlatform() throws Exception {
        // The report count before init, so the entry at index reports is this init's activation
        // report.
        int reports = log("report").length();
        post("https://gameapi.example/test/init_config", "notice_title=公告&notice_msg=维护通知");
        // The finally block empties the notice again even if init fails, so later tests get no
        // notice dialog.
        try {
            initSdk();
        } finally {
            post("https://gameapi.example/test/init_config", "notice_title=&notice_msg=");
        }
        // The first dialog shown in the test must be the agreement, ahead of the notice.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof GameUSDKAgreementDialog);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameUSDKNoticeDialog);
        // the activation report, and no package whitelist request for the default channel
        waitFor(() -> log("report").length() > reports);
        assertEquals("2000", log("report").getJSONObject(reports).getString("sid"));
        // An empty log means init sent no sdk_config request.
        assertEquals(0, log("sdk_config").length());
        // the hosts the game config hands to HTTP DNS
        assertTrue(activity.getSharedPreferences("sq_http_dns_file_data", 0).getString("escape_host_list", "")
                .contains("clickdata.example"));
    }

    @Test
    public void loginVerifiesTheTokenAndRealNamesTheUser() throws Exception {
        initSdk();
        String account = signIn(null);
        GameUser[] user = login();
        // not real-named yet: the prompt, then the form
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        clickText(ShadowDialog.getLatestDialog(), "去认证");
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof GameUSDKInRealNameDialog);
        java.util.List<EditText> fields = edits(form.getWindow().getDecorView());
        fields.get(0).setText("张三");
        // Field order follows edits: the name first, then the ID number.
        fields.get(1).setText(ADULT_ID);
        clickText(form, "提交");
        waitFor(() -> user[0] != null);
        assertEquals(account, user[0].getUname());
        assertEquals(account, user[0].getPuid());
        // The last verify entry is the one from this login.
        JSONObject verify = log("verify").getJSONObject(log("verify").length() - 1);
        assertEquals(account, verify.getString("puid"));
        // getGameUser afterwards must hold the same user that loginSuccess delivered.
        assertEquals(user[0].getUid(), GameUSDK.getInstance().getGameUser().getUid());
    }

    @Test
    public void minorIsNotLetIn() throws Exception {
        initSdk();
        signIn(MINOR_ID);
        int verifies = log("verify").length();
        GameUser[] user = login();
        waitFor(() -> log("verify").length() > verifies);
        // A refused login here yields no callback to wait on, so the test idles about one second
        // (20 × 50 ms) and then checks that no user arrived.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(null, user[0]);
    }

    @Test
    public void minorRealNamedInTheGameFailsTheNextLogin() throws Exception {
        initSdk();
        signIn(null);
        GameUser[] user = login();
        // the H5 SDK's own real-name prompt may come up over the game SDK's
        waitFor(() -> shown(GameUSDKRealNameDialog.class) != null);
        // shown is used instead of getLatestDialog because another dialog may lie on top.
        clickText(shown(GameUSDKRealNameDialog.class), "去认证");
        Dialog form = shown(GameUSDKInRealNameDialog.class);
        java.util.List<EditText> fields = edits(form.getWindow().getDecorView());
        fields.get(0).setText("张三");
        fields.get(1).setText(MINOR_ID);
        clickText(form, "提交");
        waitFor(() -> user[0] != null);
        // the game's next start: the minor's login ends with a failure, not without an answer
        setUpSdk();
        initSdk();
        login();
        // Must match the events format "loginFail <code> <msg>" exactly.
        waitFor(() -> events.contains("loginFail -1 未成年用户不允许登录。"));
    }

    /** The showing dialog of the type, whatever window is over it. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Returns the first dialog of the type, in the order dialogs were shown, that is still
        // showing; null if none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
