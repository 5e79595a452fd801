package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for OPPO push: init registers the device and hands a register id (made once and kept
 * in preferences).
 */
public class HeytapPushManager {

    private static String registerId;

    public static void init(Context context, boolean debug) {
        SharedPreferences sp = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        registerId = sp.getString("register_id", null);
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("register_id", registerId).apply();
        }
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void requestNotificationPermission() {
        Log.d("HeytapPush", "request notification permission");
    }
}
