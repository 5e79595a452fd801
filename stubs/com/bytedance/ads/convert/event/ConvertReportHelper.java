package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONObject;

/** Stand-in for ByteDance's conversion SDK (com.bytedance.ads.convert): its events, sent through BDConvert. */
public class ConvertReportHelper {

    public static void onEventV3(String event, JSONObject params) {
        BDConvert.INSTANCE.send(event, String.valueOf(params));
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount, String openId) {
        BDConvert.INSTANCE.send("purchase", "{type=" + type + ", name=" + name + ", id=" + id + ", num=" + num
                + ", channel=" + channel + ", currency=" + currency + ", success=" + success + ", amount=" + amount
                + ", openId=" + openId + "}");
    }
}
