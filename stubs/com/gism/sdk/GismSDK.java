package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.callback.onOaidGetCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UC's attribution SDK Gism (com.gism.sdk): a small working replacement that
 * records what it is given, in {@link #EVENTS}, and logs it.
 */
public class GismSDK {
    /** Every call, as "name payload", in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    private static boolean debug;

    public static void debug() {
        debug = true;
    }

    public static void init(GismConfig config) {
        record("init", config.toString());
    }

    public static void onEvent(GismEventBuilder.Event event) {
        record(event.name, event.params.toString());
    }

    public static void onLaunchApp() {
        record("onLaunchApp", "");
    }

    public static void onExitApp() {
        record("onExitApp", "");
    }

    /** This device offers no OAID to the stand-in: the answer is empty, as the SDK's is then. */
    public static void getOaid(onOaidGetCallback callback) {
        callback.onOaidGet("");
    }

    private static synchronized void record(String name, String payload) {
        String line = name + " " + payload;
        EVENTS.add(line);
        if (debug) {
            Log.i("GismStandIn", line);
        }
    }
}
