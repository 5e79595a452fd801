/*
 * Drops a null context or empty text; otherwise posts a short toast to the main looper. The post
 * is queued even when called on the main thread, so the toast appears after the current work ends.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 提示，任意线程调用都在主线程显示
 */
public class ToastUtil {

    public static void toast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used so that no Activity is held while the post
                // waits.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
