/*
 * Both ids come from the Activity passed in, and the stored id survives restarts until the app's
 * data is cleared.
 */
package com.selvinex.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids: id is the device's Android id, newId an id made once for this install and kept in
 * the app's preferences (id also falls back to it when the device has no Android id).
 */
public class GUtils {

    private static final String PREFS = "yq_device";
    private static final String KEY_ID = "device_id";

    public static String id(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty treats both null and "" as no Android id.
        return TextUtils.isEmpty(androidId) ? newId(activity) : androidId;
    }

    /**
     * Synchronized on GUtils, so two threads cannot both miss the key and store different UUIDs.
     */
    public static synchronized String newId(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so later calls in this process see the same id.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
