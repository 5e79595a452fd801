/*
 * Shows a short toast from any thread by posting its creation to a Handler on the main looper,
 * using the application context. An exception thrown while posting is caught and printed, not
 * rethrown.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * 在主线程展示吐司
     */
    public static void showToast(final Context context, final String message) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
