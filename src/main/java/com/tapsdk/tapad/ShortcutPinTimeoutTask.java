/*
 * Runs when a shortcut pin request times out. If the request is still pending under its key, it
 * checks whether the shortcut got pinned anyway and removes the request from
 * ShortcutPinManager.pendingRequests. It then releases the request's timeout runnable and
 * broadcast receiver and delivers one result to the callback on the main thread.
 */
package com.tapsdk.tapad;

import android.os.Looper;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinResultReceiver;

import java.util.concurrent.ConcurrentHashMap;

public final class ShortcutPinTimeoutTask implements Runnable {
    public final String key;
    public final ShortcutPinManager.PendingRequest request;
    public final String shortcutId;

    public ShortcutPinTimeoutTask(String key, ShortcutPinManager.PendingRequest request, String shortcutId) {
        this.key = key;
        this.request = request;
        this.shortcutId = shortcutId;
    }

    @Override
    public final void run() {
        ConcurrentHashMap<String, ShortcutPinManager.PendingRequest> pendingRequests = ShortcutPinManager.pendingRequests;
        // Identity check: if the entry was already completed or replaced by a newer request for
        // the same key, this timeout has nothing to report.
        if (pendingRequests.get(key) != request) {
            return;
        }
        boolean isShortcutPinned = ShortcutPinHelper.isShortcutPinned(request.context, shortcutId);
        // A shortcut found pinned after the wait counts as success from the pinned-shortcut query;
        // otherwise the outcome is a timeout.
        PinShortcutResult pinShortcutResult = new PinShortcutResult(
                shortcutId,
                isShortcutPinned ? PinShortcutStatus.SUCCESS : PinShortcutStatus.CANCELLED_OR_TIMEOUT,
                isShortcutPinned ? FailureType.PINNED_SHORTCUTS_QUERY : FailureType.TIMEOUT,
                isShortcutPinned,
                isShortcutPinned ? "Shortcut was found in pinned shortcuts after timeout." : "No launcher callback was received before timeout."
        );
        // remove returns null when another path took the entry first, so only one of them delivers
        // a result.
        ShortcutPinManager.PendingRequest completedRequest = pendingRequests.remove(key);
        if (completedRequest != null) {
            ShortcutPinCallback callback = completedRequest.callback;
            Runnable timeoutRunnable = completedRequest.timeoutRunnable;
            if (timeoutRunnable != null) {
                ShortcutPinManager.mainHandler.removeCallbacks(timeoutRunnable);
                completedRequest.timeoutRunnable = null;
            }
            if (completedRequest.receiverRegistered) {
                ShortcutPinResultReceiver receiver = completedRequest.receiver;
                if (receiver != null) {
                    try {
                        // Unregister errors are swallowed so cleanup and delivery still go ahead.
                        completedRequest.context.unregisterReceiver(receiver);
                    } catch (Throwable ignored) {
                    }
                    completedRequest.receiverRegistered = false;
                    completedRequest.receiver = null;
                }
            }
            // Cleared before delivery so nothing holding this request can invoke the callback
            // again.
            completedRequest.callback = null;
            if (callback != null) {
                // The result is always delivered on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(pinShortcutResult);
                } else {
                    ShortcutPinManager.mainHandler.post(new ShortcutPinResultPoster(callback, pinShortcutResult));
                }
            }
        }
    }
}
