package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Stand-in for ByteDance's analytics SDK AppLog (com.bytedance.applog): its game events, recorded by AppLog. */
public class GameReportHelper {

    /**
     * Only recorded locally; the real helper sends it as an analytics event.
     */
    public static void onEventRegister(String method, boolean success) {
        AppLog.record("register", "{method=" + method + ", success=" + success + "}");
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.record("purchase", "{type=" + type + ", name=" + name + ", id=" + id + ", num=" + num + ", channel=" + channel
                + ", currency=" + currency + ", success=" + success + ", amount=" + amount + "}");
    }
}
