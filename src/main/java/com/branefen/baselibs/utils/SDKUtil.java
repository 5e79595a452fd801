/*
 * Small helpers that the SDK's screens call directly; they keep no state except lastClickTime for
 * the click guard. The toast helpers chain: showToastByName resolves a name through ResourceMan,
 * showToastById drops id 0 and reads the text, and the text goes to CommonUtils.showToast.
 * Failures in reading assets, converting bundles or finding an app are logged as warnings and
 * never thrown.
 */
package com.branefen.baselibs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

public class SDKUtil {
    private static final long FAST_CLICK_INTERVAL = 1000;
    /**
     * Clock reading of the last click that was let through, 0 before the first one; it is read and
     * written only inside the synchronized isFastClick.
     */
    private static long lastClickTime;

    /** The properties of an asset file; empty when the file is missing. */
    public static Properties readPropertites(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception e) {
            Logger.w("asset " + fileName + " not read: " + e);
        }
        return properties;
    }

    public static void showToastByData(Context context, String msg) {
        CommonUtils.showToast(context, msg);
    }

    public static void showToastById(Context context, int resId) {
        if (resId != 0) {
            CommonUtils.showToast(context, context.getString(resId));
        }
    }

    /** Shows the string resource of this name. */
    public static void showToastByName(Context context, String name) {
        showToastById(context, ResourceMan.getStringId(context, name));
    }

    /** true for a second call within a second of the last one that passed. */
    public static synchronized boolean isFastClick() {
        long elapsed = SystemClock.elapsedRealtime() - lastClickTime;
        // Blocked calls do not move lastClickTime: after a pass at 5000 ms, a call at 5600 returns
        // true, and one at 6000 returns false and becomes the new reference.
        if (lastClickTime != 0 && elapsed >= 0 && elapsed < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The bundle's entries as a JSON object's text, values as JSON values. */
    public static String bundle2Json(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // wrap turns arrays, collections and maps into JSON types; a key whose put
                    // fails is logged and left out while the remaining keys are still copied.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    Logger.w("bundle2Json skips " + key);
                }
            }
        }
        return json.toString();
    }

    /** Starts the launcher activity of an installed app; a toast-free no-op when it isn't there. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.w("app not installed: " + packageName);
            return;
        }
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
