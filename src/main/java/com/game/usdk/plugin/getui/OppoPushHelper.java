/*
 * Initializes HeytapPushManager and, if the device supports push, starts polling for a
 * registration id after one second, then checks again every two seconds until one appears. Once it
 * has an id, it requests notification permission.
 */
package com.game.usdk.plugin.getui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;

public class OppoPushHelper {

    /**
     * Static, so all helper instances share it; destodry clears every callback and message on it,
     * including polls started by other instances.
     */
    private static final Handler handler = new Handler();
    private final Context context;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String id = HeytapPushManager.getRegisterID();
            if (TextUtils.isEmpty(id)) {
                // Reschedules itself with no limit until an id is available or destodry removes
                // it.
                handler.postDelayed(this, 2000L);
            } else {
                HeytapPushManager.requestNotificationPermission();
            }
        }
    };

    public OppoPushHelper(Context context) {
        this.context = context;
    }

    public void init() throws Throwable {
        HeytapPushManager.init(context.getApplicationContext(), false);
        if (HeytapPushManager.isSupportPush(context)) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000L);
        }
    }

    public void destodry() {
        handler.removeCallbacksAndMessages(null);
    }
}
