/*
 * Runs a payment from a logged-in player through to its result. startPay registers an account,
 * calls sqSDKGamePay with the game server's Base64 SDK order and the game's own order, and returns
 * the url of the pay page it asks WebViewActivity to open. The tests then drive PayManager the way
 * the closing page would, and read the outcome from the shared pay callback, whose code stays null
 * until PayManager reports. requests(CREATE) lists what the order route was sent, so a test
 * compares its length before and after to find the new entry.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.lanrato.h5gamessdk.H5SdkRule.call;
import static com.lanrato.h5gamessdk.H5SdkRule.requests;
import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay as SQPlatformSDK.payPlatform starts it: the pay page, the result polling and the native Alipay way. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * The order-creation route, as matched in the requests log.
     */
    private static final String CREATE = "pay-sdk.example/paygate.php";

    /**
     * The game's pay callback given to sqSDKGamePay; every test waits for its code.
     */
    private final H5SdkRule.Result pay = new H5SdkRule.Result();

    /** A logged-in player, then the game's pay call; returns the pay page's URL. */
    private String startPay(String order) throws Exception {
        sdk.init();
        H5SdkRule.Result login = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, login);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().register(screen, LoginTest.uniqueName("pay"), "", "", "", "secret123",
                new LoginTest.Answer());
        waitFor(() -> login.code != null);
        // Runs 1.1 s of main-looper time after the login before paying.
        H5SdkRule.idle(1100);

        // the SDK order, Base64 as the game server hands it (its text gives a '+' in the Base64)
        JSONObject sdkOrder = new JSONObject().put("uid", "1").put("game_id", "1001").put("sid", "s1")
                .put("actor_id", "r1").put("order_no", "SQ" + order).put("money", "6").put("subject", "60元宝").put("ext", "~~~~~~")
                .put("time", "1700000000").put("sign", "s");
        // NO_WRAP keeps the Base64 on one line, and the '+' it holds checks that payData is
        // encoded in the url, since Uri.getQueryParameter would read a raw '+' back as a space.
        String payData = Base64.encodeToString(sdkOrder.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(payData.contains("+"));
        JSONObject cpOrder = new JSONObject().put("order_no", "CP" + order).put("money", "6").put("uid", "1")
                .put("sid", "s1").put("actor_id", "r1").put("subject", "60元宝");
        SQGamesSDK.getInstance().sqSDKGamePay(sdk.activity,
                new JSONObject().put("paydata", payData).put("distribute", cpOrder.toString()).toString(), pay);
        Intent page = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url.startsWith("https://h5-web.example/sdk_pay.html?payData="));
        return url;
    }

    @Test
    public void unpaidOrderFailsAfterTwoPolls() throws Exception {
        // An order that nobody pays: getPayResult with the page's payData polls, finds it unpaid
        // and reports -10006.
        String url = startPay(LoginTest.uniqueName(""));
        // the pay page closes: WebViewActivity asks for the result, and the polling backs off
        PayManager.getInstance().getPayResult(Uri.parse(url).getQueryParameter("payData"));
        waitFor(() -> pay.code != null);
        assertEquals(-10006, (int) pay.code);
    }

    @Test
    public void orderMarkedPaidSucceeds() throws Exception {
        String order = LoginTest.uniqueName("");
        String url = startPay(order);
        // The test route marks the game's CP order as paid first, so the same polling reports
        // 10000.
        call("https://pay-h5.example/test/mark_paid", Collections.singletonMap("order_no", "CP" + order));
        PayManager.getInstance().getPayResult(Uri.parse(url).getQueryParameter("payData"));
        waitFor(() -> pay.code != null);
        assertEquals(10000, (int) pay.code);
    }

    @Test
    public void alipayWayAsksForTheRealNameThenComesBackUnpaid() throws Exception {
        startPay(LoginTest.uniqueName(""));
        // paymentType 2 picks the native Alipay way; the order inside holds only a number and an
        // amount.
        JSONObject choice = new JSONObject().put("paymentType", 2)
                .put("payData", new JSONObject().put("order_no", "x").put("money", "6"));
        // Counts the entries already logged, so the new order request is the one at this index.
        int orders = requests(CREATE).length();
        PayManager.getInstance().payWithSDK(choice);
        waitFor(() -> requests(CREATE).length() > orders);
        // The order route answers -24 before a real name is on record, and SQRealNameDialog is
        // shown.
        assertEquals(-24, requests(CREATE).getJSONObject(orders).getInt("_code"));
        assertTrue(showing(SQRealNameDialog.class) != null);

        final H5SdkRule.Result realName = new H5SdkRule.Result();
        // Submits a name and an ID number through AntiAddictionManager; only authSuccess and
        // authFail set realName, and the other two callbacks do nothing.
        AntiAddictionManager.getInstance().realNameAuthRequest(sdk.activity, false, "张三", "11010519491231002X",
                new SQRealNameDialog.RealNameAuthCallBack() {
                    @Override
                    public void authSuccess(String msg) {
                        realName.onSuccess(1, null);
                    }

                    @Override
                    public void authFail(String msg, Throwable e) {
                        realName.onFailure(0, msg);
                    }

                    @Override
                    public void authenticating() {
                    }

                    @Override
                    public void couponSendSuccess(String msg) {
                    }
                });
        waitFor(() -> realName.code != null);
        assertEquals(1, (int) realName.code);

        // With the real name accepted, the second try reaches Alipay, which here comes back unpaid
        // with -10006 and the message error:4000.
        PayManager.getInstance().payWithSDK(choice);
        waitFor(() -> pay.code != null);
        assertEquals(-10006, (int) pay.code);
        assertEquals("error:4000.", pay.msg);
    }
}
