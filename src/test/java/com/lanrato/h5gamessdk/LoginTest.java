/*
 * Drives each login way's back end the way the login screens would, then checks what reaches the
 * game's login callback. Every test starts with startLogin, which runs the SDK's init and then
 * sqSDKLogin with the shared login result, so that result is where each later login reports.
 * Before the next login in the same test, tests set login.code back to null so that waitFor can
 * tell the new report apart. Answer gathers what the managers hand back to the screen. Account
 * names and phone numbers are built from System.nanoTime, so each run registers fresh ones.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.CodeManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SDKFunctionCallback;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.CdkeyDialog;
import com.lanrato.h5gamessdk.view.SQAlertDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lanrato.h5gamessdk.H5SdkRule.call;
import static com.lanrato.h5gamessdk.H5SdkRule.idle;
import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static com.lanrato.h5gamessdk.H5SdkRule.smsCode;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login ways' back ends as the login screens call them, logout and the back-to-login listener. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new rule for each test; sdk.activity is the activity the game calls the SDK from.
     */
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * The game's login callback, registered by sqSDKLogin; its code stays null until a login
     * reports, and that change is what the waits poll for.
     */
    private final H5SdkRule.Result login = new H5SdkRule.Result();
    /**
     * A plain activity handed to the managers as the login screen; the tests later read
     * isFinishing and started intents from it.
     */
    private Activity screen;

    /** sqSDKLogin as SQPlatformSDK.loginPlatform makes it; the login screen is asked to open. */
    private void startLogin() throws Exception {
        sdk.init();
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, login);
        // sqSDKLogin does not log in by itself; it only starts an activity, which is read here
        // from the game activity's queue of started intents.
        Intent next = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Records what the managers hand back: each onFinished value as text (String.valueOf turns
     * null into "null"), the number of failures, and the last function code; the waits poll these
     * fields.
     */
    static class Answer implements SDKFunctionCallback {
        final List<String> finished = new ArrayList<>();
        int failures;
        int function;

        @Override
        public void onFinished(String data) {
            finished.add(String.valueOf(data));
        }

        @Override
        public void onFailure() {
            failures++;
        }

        @Override
        public void onFunction(int code, String msg) {
            function = code;
        }
    }

    /**
     * Appends the last nine decimal digits of the nanosecond clock, e.g. acc followed by up to
     * nine digits, so names differ from run to run.
     */
    static String uniqueName(String prefix) {
        return prefix + (System.nanoTime() % 1000000000L);
    }

    /**
     * Registration reports 10000 with the new user's fields; a first logout reports 10000 and
     * empties the saved app_pst, and a second logout in a row reports -10003.
     */
    @Test
    public void registerLogsInHandsTheGameTheUserThenLogoutAndPasswordLogin() throws Exception {
        startLogin();
        String name = uniqueName("acc");
        Answer answer = new Answer();
        LoginManager.getInstance().register(screen, name, "", "", "", "secret123", answer);
        waitFor(() -> login.code != null);
        assertEquals(10000, (int) login.code);
        // notifyLoginSuccess hands the game the user's own fields
        assertEquals(name, login.bundle.getString("login_account"));
        assertEquals(UserInformation.getInstance().getmUser().getUid(), login.bundle.getString("uid"));
        assertFalse(login.bundle.getString("app_pst").isEmpty());
        assertEquals(1, answer.finished.size());

        H5SdkRule.Result logout = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKLogout(sdk.activity, logout);
        assertEquals(10000, (int) logout.code);
        assertEquals("", ApplicationPrefUtils.getString(sdk.activity, "app_pst", ""));
        SQGamesSDK.getInstance().sqSDKLogout(sdk.activity, logout);
        assertEquals(-10003, (int) logout.code);

        // the account logs in again with its password; a wrong one is refused
        login.code = null;
        // The later password logins report through callback slot 2, so login is put there again
        // without another sqSDKLogin call.
        CallbackManager.getInstance().setCallback(2, login);
        LoginManager.getInstance().normalLogin(screen, name, "wrong-pass", "", answer);
        // A wrong password reaches the Answer as a failure and leaves login.code untouched, which
        // is why the next wait can still test it for null.
        waitFor(() -> answer.failures == 1);
        LoginManager.getInstance().normalLogin(screen, name, "secret123", "", answer);
        waitFor(() -> login.code != null);
        assertEquals(name, login.bundle.getString("login_account"));
        // A successful login also finishes the screen activity that was passed in.
        assertTrue(screen.isFinishing());
    }

    /**
     * Asking for a code starts a countdown that ticks once a second; the first tick heard after
     * 1.1 s of looper time is 59.
     */
    @Test
    public void phoneCodeCountsDownAndLogsIn() throws Exception {
        startLogin();
        // 139 plus eight clock digits, zero-padded by %08d, makes an 11-digit number such as
        // 13900001234.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        final List<Integer> ticks = new ArrayList<>();
        final int[] finished = {0};
        CodeManager.getInstance().addOnCountDownListener(new CodeManager.OnCountDownListener() {
            @Override
            public void onCountDown(int seconds) {
                ticks.add(seconds);
            }

            @Override
            public void onFinished() {
                finished[0]++;
            }
        });
        Answer sms = new Answer();
        CodeManager.getInstance().getSMSCode(screen, "", phone, sms);
        waitFor(() -> sms.finished.size() == 1);
        // protect_phone hides digits four to seven, so 13912345678 comes back as 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                new JSONObject(sms.finished.get(0)).getString("protect_phone"));
        idle(1100);
        assertEquals(Integer.valueOf(59), ticks.get(0));

        Answer answer = new Answer();
        // smsCode(phone) gives the code issued for this number, so the login needs no real SMS.
        LoginManager.getInstance().phoneLogin(screen, phone, smsCode(phone), answer);
        waitFor(() -> login.code != null);
        assertEquals(phone, login.bundle.getString("login_account"));

        // the countdown ends after 60 s, and only then may another code be asked for
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        // After sixty more seconds of looper time, the listener's onFinished count is 2 and the
        // last tick it heard is 1.
        assertEquals(2, finished[0]);
        assertEquals(Integer.valueOf(1), ticks.get(ticks.size() - 1));
    }

    /**
     * Each third-party way reports to the same login result with its own account prefix; the
     * shanyanLogin token is URL-safe, unwrapped Base64 of a JSON object that holds the mobile, and
     * that number becomes the account.
     */
    @Test
    public void thirdPartyWaysAndAutoLogin() throws Exception {
        startLogin();
        Answer answer = new Answer();
        LoginManager.getInstance().wechatLogin(screen, uniqueName("wx-code-"), answer);
        waitFor(() -> login.code != null);
        assertTrue(login.bundle.getString("login_account").startsWith("wx_"));

        login.code = null;
        LoginManager.getInstance().douyinLogin(screen, uniqueName("dy-code-"), answer);
        waitFor(() -> login.code != null);
        assertTrue(login.bundle.getString("login_account").startsWith("dy_"));
        // After the douyin login, a uniq_id is saved in the preferences.
        assertFalse(ApplicationPrefUtils.getString(screen, "uniq_id", "").isEmpty());

        login.code = null;
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        String token = Base64.encodeToString(new JSONObject().put("mobile", mobile).toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
        LoginManager.getInstance().shanyanLogin(screen, token, answer);
        waitFor(() -> login.code != null);
        assertEquals(mobile, login.bundle.getString("login_account"));

        // the saved session logs in again by itself
        login.code = null;
        // autoLogin uses what the last login saved, so it comes back as the shanyan mobile; across
        // the four logins, answer has gathered four onFinished entries.
        LoginManager.getInstance().autoLogin(screen, answer);
        waitFor(() -> login.code != null);
        assertEquals(mobile, login.bundle.getString("login_account"));
        assertEquals(4, answer.finished.size());
    }

    @Test
    public void quickRegisterTakesTheSuggestedAccount() throws Exception {
        startLogin();
        Answer suggested = new Answer();
        LoginManager.getInstance().getAutoSetAccount(screen, suggested);
        waitFor(() -> !suggested.finished.isEmpty());
        String account = new JSONObject(suggested.finished.get(0)).getString("account");
        LoginManager.getInstance().register(screen, account, "", "", "", "tg123456", new Answer());
        waitFor(() -> login.code != null);
        assertEquals(account, login.bundle.getString("login_account"));
    }

    /**
     * Three wrong passwords each add one failure; the fourth try, even with the right password, is
     * held for the captcha page and login.code stays null.
     */
    @Test
    public void captchaAfterWrongPasswordsThenRetriedWithItsTicket() throws Exception {
        startLogin();
        String name = uniqueName("cap");
        Answer answer = new Answer();
        LoginManager.getInstance().register(screen, name, "", "", "", "secret123", answer);
        waitFor(() -> login.code != null);
        login.code = null;
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            LoginManager.getInstance().normalLogin(screen, name, "wrong-pass", "", answer);
            waitFor(() -> answer.failures == n);
        }
        // the fourth try answers 110403: the captcha page is asked to open
        LoginManager.getInstance().normalLogin(screen, name, "secret123", "", answer);
        // The wait is on AntiBrushManager's processing flag, because no login result arrives until
        // the ticket comes back.
        waitFor(() -> AntiBrushManager.getInstance().isAntiBrushProcessing());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(IdentifyCodeWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(null, login.code);

        // the page hands back a passed ticket: the login is sent again with it
        IdentifyResult result = new IdentifyResult();
        // A ret of 0 is the passed case; the ticket carries the account name, so each run's ticket
        // is distinct.
        result.setRet(0);
        result.setAppId("2090000000");
        result.setTicket("t-" + name);
        result.setRandStr("r1");
        // Handing the result to the identify callback resends the held login with the ticket, and
        // only after that is login.code set.
        AntiBrushManager.getInstance().getIdentifyCallback().getIdentifyResult(result);
        waitFor(() -> login.code != null);
        assertEquals(name, login.bundle.getString("login_account"));
    }

    /**
     * With cdkey_open switched on at the test config route, a new registration shows CdkeyDialog
     * instead of reporting to the game; a wrong key answers code 0 and the login stays held.
     */
    @Test
    public void cdkeyGateHoldsTheLoginAndRefusesTheKey() throws Exception {
        // The switch is turned off again in finally, so the gate is closed for later tests even if
        // init fails.
        call("https://game-api.example/test/config", Collections.singletonMap("cdkey_open", "1"));
        try {
            startLogin();
            waitFor(() -> InitConfigManager.getInstance().isCdkeyFeatureEnabled());
        } finally {
            call("https://game-api.example/test/config", Collections.singletonMap("cdkey_open", "0"));
        }
        LoginManager.getInstance().register(screen, uniqueName("key"), "", "", "", "secret123", new Answer());
        waitFor(() -> showing(CdkeyDialog.class) != null);
        H5SdkRule.Result key = new H5SdkRule.Result();
        LoginManager.getInstance().checkCdkey("1", "ABCD-1234", key);
        waitFor(() -> key.code != null);
        assertEquals(0, (int) key.code);
        assertEquals(null, login.code);
    }

    @Test
    public void backToLoginListenerHearsTheConfirmedLogout() throws Exception {
        startLogin();
        LoginManager.getInstance().register(screen, uniqueName("acc"), "", "", "", "secret123", new Answer());
        waitFor(() -> login.code != null);
        H5SdkRule.Result back = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(back);
        // the float menu's switch-account item logs out with the confirm dialog and slot 6
        new SQGamesSDKImpl().sdkLogout(sdk.activity, true, CallbackManager.getInstance().getCallback(6));
        // A logout with confirm true only shows an SQAlertDialog; nothing is reported until its
        // button with the id name positive is clicked.
        SQAlertDialog confirm = (SQAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(confirm.getContext().getResources().getIdentifier("positive", "id",
                confirm.getContext().getPackageName())).performClick();
        // The click reports 10000 to the listener given to sqSDKBackLoginViewListener and leaves
        // the user logged out.
        assertEquals(10000, (int) back.code);
        assertFalse(UserInformation.getInstance().isLogin());
    }
}
