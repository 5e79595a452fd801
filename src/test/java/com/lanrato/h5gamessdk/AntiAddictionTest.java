package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.os.Bundle;

import com.branefen.baselibs.network.DataCallback;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;

/** Anti-addiction polling, the real-name request and its state, as the real-name dialogs call them. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    static class RealName implements SQRealNameDialog.RealNameAuthCallBack {
        /**
         * Holds the last callback as text, so "fail:" plus the message shows why a request failed;
         * couponSendSuccess leaves it unchanged.
         */
        String result;

        @Override
        public void authenticating() {
            result = "authenticating";
        }

        @Override
        public void authSuccess(String msg) {
            result = "ok";
        }

        @Override
        public void authFail(String msg, Throwable t) {
            result = "fail:" + msg;
        }

        @Override
        public void couponSendSuccess(String msg) {
        }
    }

    private void loggedIn() throws Exception {
        sdk.init();
        H5SdkRule.Result login = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, login);
        // Registration runs on a separate activity; the login opened on sdk.activity completes
        // when its callback sets login.code.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().register(screen, LoginTest.uniqueName("aa"), "", "", "", "secret123",
                new LoginTest.Answer());
        waitFor(() -> login.code != null);
    }

    private String realName(String idCard) throws Exception {
        RealName answer = new RealName();
        // The false flag and the fixed name are the same for every call; only the ID number
        // varies.
        AntiAddictionManager.getInstance().realNameAuthRequest(sdk.activity, false, "李四", idCard, answer);
        waitFor(() -> answer.result != null);
        return answer.result;
    }

    @Test
    public void pollAsksForTheRealNameWhichThenCountsAsDone() throws Exception {
        loggedIn();
        // the poll a second after login finds no real name: the real-name dialog is asked to open
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SQRealNameDialog);

        // The two numbers differ only in the last digit; the first is expected to be refused with
        // the format message and the second accepted.
        assertEquals("fail:身份证号码格式错误", realName("110105199003070026"));
        assertEquals("ok", realName("110105199003070025"));
        final JSONObject[] state = new JSONObject[1];
        // The error callback records nothing, so a failed request ends in waitFor's time-out
        // rather than an assertion.
        AntiAddictionManager.getInstance().requestRealNameState(sdk.activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                state[0] = json;
            }

            @Override
            public void callbackError(String msg, Throwable throwable) {
            }
        });
        waitFor(() -> state[0] != null);
        // Code 1000 and idcard_status 1 show the accepted number is now stored for the account.
        assertEquals(1000, state[0].getInt("code"));
        assertEquals(1, state[0].getJSONObject("data").getInt("idcard_status"));
    }

    @Test
    public void minorIsStoppedByTheNextPoll() throws Exception {
        loggedIn();
        assertEquals("ok", realName("110105201501010017"));
        // Runs the poll directly instead of waiting for the timed one; after this number is
        // accepted it must show SQAntiAddictionDialog.
        AntiAddictionManager.getInstance().requestAuthController(sdk.activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SQAntiAddictionDialog);
    }
}
