/*
 * Waits on a background OAID fetch and delivers its outcome to a callback on the main thread
 * through TaskExecutor.runOnMain. On success, the pair's two values are passed on. On a timeout or
 * any other exception, the future is cancelled with interruption and an error result from
 * OaidHelper.errorResult is delivered with an empty string.
 */
package com.tapsdk.tapad;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// 等待 OAID 获取结果（超时时间再加 1 秒），并在主线程回调结果；超时或异常时回调错误结果。
public final class OaidFetchTask implements Runnable {
    public final Future<Pair2<OaidResult, String>> future;
    public final long timeoutMs;
    public final OaidHelper.OaidResultCallback callback;

    public OaidFetchTask(OaidHelper owner, Future<Pair2<OaidResult, String>> future,
                  OaidHelper.OaidResultCallback callback) {
        this.owner = owner;
        this.future = future;
        // Fixed at 9000 ms; run adds another 1000 ms, so get blocks for at most 10 seconds.
        this.timeoutMs = 9000;
        this.callback = callback;
    }

    public final OaidHelper owner;

    @Override
    public final void run() {
        try {
            // This blocks the calling thread, so run must execute off the main thread.
            Pair2<OaidResult, String> pair = future.get(timeoutMs + 1000, TimeUnit.MILLISECONDS);
            TaskExecutor.runOnMain(() -> callback.onResult(pair.first, pair.second));
        } catch (TimeoutException e) {
            // Cancelling with true interrupts the fetch if it is still running, so the blocked
            // work does not outlive the reported timeout.
            future.cancel(true);
            OaidResult timeout = OaidHelper.errorResult(2003, "OAID client fetch timeout");
            TaskExecutor.runOnMain(() -> callback.onResult(timeout, ""));
        } catch (Exception e) {
            future.cancel(true);
            OaidResult interrupt = OaidHelper.errorResult(2004, "OAID client fetch interrupted");
            TaskExecutor.runOnMain(() -> callback.onResult(interrupt, ""));
        }
    }
}
