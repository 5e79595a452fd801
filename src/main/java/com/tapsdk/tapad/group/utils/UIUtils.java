/*
 * Stateless helpers for dp and pixel conversion by display density, screen size in pixels,
 * wall-clock milliseconds, a memory page-size check, and normalising a network's extra-info map to
 * a single request-id key.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sizes, time and the networks' extra info.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(Context context, int px) {
        // No rounding is done here. For example, 1080 px at density 2.75 gives about 392.7 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /** Whether the device runs with 16 KB memory pages. */
    public static boolean is16kbPageSizeEnabled() {
        try {
            return Os.sysconf(OsConstants._SC_PAGESIZE) == 16384;
        } catch (Throwable e) {
            // Any error while reading the page size counts as not 16 KB.
            return false;
        }
    }

    /**
     * A network's extra info as the mediation reads it: a copy, with its request id under
     * "request_id" (networks name it "request_id", "req_id" or "impressionId").
     */
    public static Map<String, Object> transferExtraInfo(Map<String, Object> extraInfo) {
        Map<String, Object> result = new HashMap<>();
        if (extraInfo == null) {
            return result;
        }
        result.putAll(extraInfo);
        if (!result.containsKey("request_id")) {
            // {req_id: "a", impressionId: "b"} gives request_id "a". A req_id key that is present
            // wins even when its value is null; impressionId is then not consulted and no
            // request_id is added.
            Object id = result.containsKey("req_id") ? result.get("req_id") : result.get("impressionId");
            if (id != null) {
                result.put("request_id", id);
            }
        }
        return result;
    }
}
