/*
 * Lazily created process-wide singleton that owns a started HandlerThread named DownloadQueue;
 * work posted to handler runs there one message at a time, and isOnDownloadThread tells callers
 * whether they already run on that thread.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class DownloadQueue {
    public final Handler handler;

    // 单例实例
    public static volatile DownloadQueue instance;

    /**
     * 获取单例实例
     */
    public static DownloadQueue getInstance() {
        // Double-checked locking; instance is volatile, so other threads see a fully constructed
        // object.
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    public DownloadQueue() {
        HandlerThread handlerThread = new HandlerThread("DownloadQueue");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        new Handler(Looper.getMainLooper());
    }

    public final boolean isOnDownloadThread() {
        return Thread.currentThread() == handler.getLooper().getThread();
    }
}
