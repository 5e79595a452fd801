/*
 * Tracks each pin request in a static map under a unique key, with its own broadcast receiver and
 * a main-thread timeout task. requestPin registers the receiver, builds a PendingIntent for a
 * per-request action and asks the launcher to pin; on refusal it undoes both. onPinned removes the
 * entry first, so only one completion claims it. It then stops the timeout, unregisters the
 * receiver and posts the success result to the main thread.
 */
package com.tapsdk.tapad;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.shortcut.ShortcutPinResultReceiver;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Pins shortcuts and waits for the outcome: the launcher's callback (a broadcast to a receiver
 * registered for this request) or, failing that, the timeout, which then checks the pinned
 * shortcuts. Whichever comes first completes the request; the other finds it gone.
 */
public final class ShortcutPinManager {
    /**
     * Concurrent because the receiver and the timeout reach entries separately. remove is the
     * claim that decides which one completes a request.
     */
    public static final ConcurrentHashMap<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class PendingRequest {
        public final Context context;
        public ShortcutPinCallback callback;
        public ShortcutPinResultReceiver receiver;
        public boolean receiverRegistered;
        public Runnable timeoutRunnable;

        public PendingRequest(Context context, ShortcutPinCallback callback) {
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * Returns false, without calling back, when the launcher cannot pin or refuses the request.
     */
    public static boolean requestPin(Context context, ShortcutSpec spec, long timeoutMillis, ShortcutPinCallback callback) {
        // The application context is used so the registered receiver does not hold on to an
        // activity.
        Context appContext = context.getApplicationContext();
        if (!ShortcutPinHelper.isPinShortcutSupported(appContext)) {
            return false;
        }
        // nanoTime makes the key unique per call, so two requests for the same shortcut id get
        // separate actions and receivers. For example, id "a" gives a key like "a_123".
        String key = spec.id + "_" + System.nanoTime();
        String action = appContext.getPackageName() + ".tapad.SHORTCUT_PINNED." + key;
        PendingRequest request = new PendingRequest(appContext, callback);
        request.receiver = new ShortcutPinResultReceiver(key, spec.id);
        IntentFilter filter = new IntentFilter(action);
        // From API 33 the exported flag can be given, and RECEIVER_NOT_EXPORTED keeps other apps
        // from sending to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(request.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(request.receiver, filter);
        }
        request.receiverRegistered = true;
        // The entry is added before the pin request, so a launcher that answers immediately still
        // finds it.
        pendingRequests.put(key, request);
        // setPackage makes the broadcast explicit to this app.
        Intent intent = new Intent(action).setPackage(appContext.getPackageName());
        // Using the key's hash as the request code keeps each request's PendingIntent distinct.
        // FLAG_IMMUTABLE declares mutability, which API 31 and later require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        boolean requested;
        // Any exception from the launcher call counts as a refusal.
        try {
            requested = ShortcutPinHelper.requestPinShortcut(appContext, spec, pendingIntent.getIntentSender());
        } catch (Exception e) {
            requested = false;
        }
        if (!requested) {
            // The entry and receiver are undone so nothing lingers for a request that will never
            // be answered. The callback is never called on this path.
            pendingRequests.remove(key);
            try {
                appContext.unregisterReceiver(request.receiver);
            } catch (Throwable ignored) {
            }
            return false;
        }
        // The timeout is scheduled only once the launcher has accepted the request.
        request.timeoutRunnable = new ShortcutPinTimeoutTask(key, request, spec.id);
        mainHandler.postDelayed(request.timeoutRunnable, timeoutMillis);
        return true;
    }

    /**
     * Completes the request under key with the launcher's confirmation.
     */
    public static void onPinned(String key, String shortcutId) {
        // Removing the entry is the claim, so a repeated call finds nothing and returns.
        PendingRequest request = pendingRequests.remove(key);
        if (request == null) {
            return;
        }
        if (request.timeoutRunnable != null) {
            // Stops the timeout so it cannot run for a request that is already complete.
            mainHandler.removeCallbacks(request.timeoutRunnable);
            request.timeoutRunnable = null;
        }
        if (request.receiverRegistered) {
            try {
                request.context.unregisterReceiver(request.receiver);
            } catch (Throwable ignored) {
            }
            request.receiverRegistered = false;
            request.receiver = null;
        }
        ShortcutPinCallback callback = request.callback;
        // The callback is taken and cleared, so the finished request no longer references it.
        request.callback = null;
        if (callback != null) {
            PinShortcutResult result = new PinShortcutResult(shortcutId, PinShortcutStatus.SUCCESS,
                    FailureType.STANDARD_CALLBACK, true, "The launcher confirmed the pinned shortcut.");
            // Posted rather than called directly, so the callback always runs on the main thread.
            mainHandler.post(new ShortcutPinResultPoster(callback, result));
        }
    }
}
