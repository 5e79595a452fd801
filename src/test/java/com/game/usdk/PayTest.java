/*
 * Exercises payment: building orders, handing off to the cashier page, polling results through
 * PayManager, and the two risk-control branches. payAndCloseTheCashier checks the order request
 * the back end received and pulls the order number and raw payData out of the cashier URL. Tests
 * then leave the order unpaid or mark it paid on the server before asking PayManager for the
 * result. The outcome arrives in events.
 */
package com.game.usdk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.riskcontrol.view.SQRealNameVerifyDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URLDecoder;
import java.time.Duration;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameUSDKTestBase {

    private GameUOrder order(float money) {
        GameUOrder order = new GameUOrder();
        // nanoTime keeps each cp order id unique, so the back end's order entry can be matched to
        // it.
        order.setCpOrderId("cp" + System.nanoTime());
        order.setProductId("gem60");
        order.setProductName("60钻石");
        order.setRealPayMoney(money);
        order.setRadio(10);
        // With gameCoin -1 the request's game_coin is asserted to be money times radio: order(6)
        // with radio 10 gives "60".
        order.setGameCoin(-1);
        order.setServerId(1);
        order.setServerName("一区");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        return order;
    }

    private void pay(GameUOrder order) {
        // a pay right after login is taken for a double tap
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        GameUSDK.getInstance().pay(activity, order, new GameUPayListener() {
            @Override
            public void paySuccess() {
                events.add("paySuccess");
            }

            @Override
            public void payFail(int code, String msg) {
                events.add("payFail " + code);
            }
        });
    }

    /**
     * The H5 SDK's cashier page for the order: closing it asks for the order's result, as the
     * page's onDestroy does.
     */
    private String payAndCloseTheCashier(GameUOrder order) throws Exception {
        int orders = log("order").length();
        pay(order);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The order entry at the count taken before pay is the one this pay produced.
        JSONObject req = log("order").getJSONObject(orders);
        assertEquals(order.getCpOrderId(), req.getString("order_no"));
        assertEquals("60", req.getString("game_coin"));
        String payData = Uri.parse(page.getStringExtra("url")).getQueryParameter("payData");
        // getQueryParameter has already decoded once; the value is URL-decoded again, then
        // Base64-decoded and parsed as JSON to reach the SDK's order_no.
        String b64 = URLDecoder.decode(payData, "UTF-8");
        String orderId = new JSONObject(new String(Base64.decode(b64, Base64.NO_WRAP), "UTF-8")).getString("order_no");
        // Joined by a space for callers to split, which assumes neither part contains one; payData
        // is returned still encoded because getPayResult takes that form.
        return orderId + " " + payData;
    }

    @Test
    public void unpaidOrderFails() throws Exception {
        initSdk();
        loginAdult();
        String payData = payAndCloseTheCashier(order(6)).split(" ")[1];
        // Asking for the result of an order never marked paid must end in payFail with code -1.
        PayManager.getInstance().getPayResult(payData);
        waitFor(() -> events.contains("payFail -1"));
    }

    @Test
    public void orderMarkedPaidSucceeds() throws Exception {
        initSdk();
        loginAdult();
        String[] order = payAndCloseTheCashier(order(6)).split(" ");
        // Marks exactly this order paid on the server before the result is queried.
        post("https://pay-h5.example/test/mark_paid", "order_no=" + order[0]);
        PayManager.getInstance().getPayResult(order[1]);
        waitFor(() -> events.contains("paySuccess"));
    }

    @Test
    public void payingWithoutRealNameAsksForItThroughRiskControl() throws Exception {
        initSdk();
        signIn(null);
        login();
        // login lets the player skip the real name
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        // Skipping lets login finish without a real name.
        clickText(ShadowDialog.getLatestDialog(), "暂不认证");
        waitFor(() -> events.contains("loginSuccess"));
        pay(order(6));
        // The first pay is held up by the risk-control real-name dialog instead of opening the
        // cashier.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SQRealNameVerifyDialog);
        Dialog verify = ShadowDialog.getLatestDialog();
        List<EditText> fields = edits(verify.getWindow().getDecorView());
        fields.get(0).setText("张三");
        fields.get(1).setText(ADULT_ID);
        int checks = log("risk_realname").length();
        click(verify.findViewById(id("btn_positive")));
        waitFor(() -> log("risk_realname").length() > checks);
        // the name went encoded, and the order can now be made
        assertEquals("5byg5LiJ", log("risk_realname").getJSONObject(checks).getString("name"));
        int orders = log("order").length();
        pay(order(6));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Exactly one new order request shows that the second pay got past the real-name check.
        assertEquals(orders + 1, log("order").length());
    }

    @Test
    public void bigOrderAsksForFaceRecognitionThroughRiskControl() throws Exception {
        initSdk();
        loginAdult();
        pay(order(1000));
        // Only the dialog's package prefix is checked, so any dialog class under that package
        // passes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.cynono.face.recognition"));
    }
}
