/*
 * Compares the calling thread's Looper with the main one; a thread without a Looper gives false.
 */
package com.galrotor.base.common.util;

import android.os.Looper;

/**
 * 线程工具
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
