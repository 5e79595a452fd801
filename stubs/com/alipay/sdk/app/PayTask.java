package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay pay SDK's PayTask (a billing service, not rebuilt): no payment is ever
 * made, so every order comes back unpaid with status 4000 ("订单支付失败").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once, ignoring both arguments; the real payV2 blocks.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
