/*
 * Runs onPreExecute on the caller's thread and doInBackground on a shared thread pool, then posts
 * the result to onPostExecute on the main looper. asyncExecute calls doInBackground with no
 * arguments.
 */
package com.game.usdk.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行 doInBackground，结果回到主线程的 onPostExecute
 */
public abstract class SDKAsyncTask {

    /**
     * Shared by every task. A cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void asyncExecute() {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(String result) {
    }

    protected abstract String doInBackground(String... params);
}
