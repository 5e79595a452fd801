/*
 * Places an order through sdkVip and checks three things. It opens the WebViewActivity cashier,
 * and a new log("order") entry carries cpOrderId as order_no and gameCoin as game_coin. Ending the
 * cashier page without paying makes sdkVipReturn reach the script with code 0.
 */
package org.cocos2dx.javascript;

import android.content.Intent;

import com.lanrato.h5gamessdk.activity.WebViewActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The script's purchase: the order, the cashier, and the unpaid result. */
@RunWith(RobolectricTestRunner.class)
public class SdkVipTest extends GameSideTestBase {

    @Test
    public void unpaidOrderComesBackAsFailed() throws Exception {
        bootAndLogin();
        // a pay right after login is taken for a double tap
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The entry count is taken before the call, so the index read below is this order's entry
        // even if earlier entries exist.
        int orders = log("order").length();
        YqSdkMgr.sdkVip("{\"cpOrderId\":\"cp42\",\"productId\":\"gem60\",\"productName\":\"60钻石\",\"realPayMoney\":6,"
                + "\"radio\":10,\"gameCoin\":60,\"serverId\":\"1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"勇者\","
                + "\"roleLevel\":\"10\",\"orderTime\":\"1700000000\",\"sign\":\"s\",\"ext\":\"e\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), cashier.getComponent().getClassName());
        JSONObject order = log("order").getJSONObject(orders);
        assertEquals("cp42", order.getString("order_no"));
        assertEquals("60", order.getString("game_coin"));
        // the player closes the cashier without paying; the page asks for the order's result
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, cashier).setup();
        // Ending the page's lifecycle plays the player leaving without paying. The assert then
        // expects code 0.
        page.pause().stop().destroy();
        waitForJs("cc.sdkVipReturn(");
        assertEquals(0, result("sdkVipReturn(").getInt("code"));
    }
}
