package com.xunmeng.pap.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Pinduoduo's attribution SDK (com.xunmeng.pap): a small working replacement that
 * records what it is given, in {@link #EVENTS}, and logs it.
 */
public class PAPAction {
    /** Every call, as "name payload", in order. */
    public static final List<String> EVENTS = new ArrayList<>();

    public static void init(Context context, String appId, String appKey, boolean debug) {
        record("init", "{appId=" + appId + ", debug=" + debug + "}");
    }

    static synchronized void record(String name, String payload) {
        String line = name + " " + payload;
        EVENTS.add(line);
        Log.i("PAPStandIn", line);
    }
}
