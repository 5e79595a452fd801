package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kuaishou's attribution SDK (com.kwai.monitor): a small working replacement that
 * records what it is given, in {@link #EVENTS}, and logs it.
 */
public class TurboAgent {
    private static final String TAG = "TurboStandIn";
    /** Every call, as "name payload", in order. */
    public static final List<String> EVENTS = new ArrayList<>();

    public static void init(TurboConfig config) {
        record("init", config.toString());
    }

    public static void onRegister() {
        record("onRegister", "");
    }

    public static void onPay(float money) {
        record("onPay", String.valueOf(money));
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole", String.valueOf(level));
    }

    public static void onAppActive() {
        record("onAppActive", "");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume", activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause", activity.getClass().getSimpleName());
    }

    private static synchronized void record(String name, String payload) {
        String line = name + " " + payload;
        EVENTS.add(line);
        Log.i(TAG, line);
    }
}
