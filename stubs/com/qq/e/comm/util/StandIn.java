package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared part of the GDT stand-in: ads are built from the request's position id. Its last
 * "_"-separated part, when a number, is the ad's eCPM (else 100); an id containing "nofill" gets
 * no ad. Win and loss notices are kept in the order they arrive.
 */
public final class StandIn {

    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<>());

    private StandIn() {
    }

    /** Why a load of this position fails, or null when it fills. */
    public static AdError loadError(String posId) {
        if (!GDTAdSdk.isStarted()) {
            return new AdError(2001, "sdk not started");
        }
        if (posId == null || posId.isEmpty()) {
            return new AdError(4001, "position id is empty");
        }
        if (posId.contains("nofill")) {
            return new AdError(5004, "no ad");
        }
        return null;
    }

    public static int ecpm(String posId) {
        String last = posId.substring(posId.lastIndexOf('_') + 1);
        try {
            return Integer.parseInt(last);
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    public static Map<String, Object> extraInfo(String posId, String requestId) {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", requestId);
        info.put("pos_id", posId);
        return info;
    }

    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    /** A plain view that shows which ad it is. */
    public static TextView adView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(30, 90, 200));
        view.setMinHeight(120);
        return view;
    }

    public static void notice(String kind, String posId, Map<String, Object> info) {
        NOTICES.add(kind + ":" + posId + ":" + info);
    }
}
