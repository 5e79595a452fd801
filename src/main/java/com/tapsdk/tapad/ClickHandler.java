/*
 * Runs one home-screen shortcut request for an ad. handle reports the interaction, registers the
 * handler in instances and calls start. start picks the shortcut's target intent, then either pins
 * at once with the app icon or first loads the remote icon through Glide into an IconLoadTarget.
 * createShortcut asks ShortcutPinManager to pin and schedules a ShortcutVerifyRunnable after 1.5
 * seconds, and onPinResult either verifies at once or fails. The finished flag stops every later
 * step once the flow has failed.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flow of one "add to home screen" click: loads the shortcut icon, asks the launcher to pin the
 * shortcut, then confirms the outcome by the launcher's callback, the timeout or, once the app
 * has focus again, by the pinned shortcuts (ShortcutVerifyRunnable). Each outcome is reported;
 * success fires the pin request, which tells the result callback.
 */
public final class ClickHandler {

    public interface ResultCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * The shortcut asked for: its id, label, icon and target, and the URLs reported once it is
     * pinned.
     */
    public static final class Request {
        public final String shortcutId;
        public final String label;
        public final String iconUrl;
        public final String targetUrl;
        public final ArrayList<String> reportUrls;

        Request(String trackId, RequestConfig config) {
            // Each field prefers one config value and falls back to a second one when the first is
            // empty; the id falls back to tapad_ plus the track id, for example tapad_123.
            this.shortcutId = !TextUtils.isEmpty(config.channel) ? config.channel : "tapad_" + trackId;
            this.label = !TextUtils.isEmpty(config.token) ? config.token : config.title;
            this.iconUrl = !TextUtils.isEmpty(config.region) ? config.region : config.coverUrl;
            this.targetUrl = config.cacheKey;
            // A new list is made from the config's monitor URLs.
            this.reportUrls = new ArrayList<>(config.monitorUrls);
        }
    }

    /** Handlers whose flow has not finished. */
    public static final Set<ClickHandler> instances = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public final Context context;
    public final String trackId;
    public final RequestConfig config;
    public final Request request;
    public final ResultCallback resultCallback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final long startTime = System.currentTimeMillis();
    /**
     * Its callback forwards success to resultCallback and ignores the token it receives.
     */
    public ShortcutPinRequest pinRequest;
    public CustomTarget glideTarget;
    /**
     * During the icon load, pendingTarget and glideTarget refer to the same IconLoadTarget.
     */
    public IconLoadTarget pendingTarget;
    public ShortcutVerifyRunnable verifyRunnable;
    /**
     * Set by fail; once it is true, createShortcut and onPinResult return at once.
     */
    public boolean finished;
    /**
     * Counts the createShortcut calls and is reported as the attempt number.
     */
    public int attempt;

    public ClickHandler(Activity activity, String trackId, RequestConfig config, ResultCallback resultCallback) {
        this.context = activity;
        this.trackId = trackId;
        this.config = config;
        this.request = new Request(trackId, config);
        this.resultCallback = resultCallback;
        this.pinRequest = new ShortcutPinRequest(request.shortcutId, token -> {
            if (this.resultCallback != null) {
                this.resultCallback.onSuccess();
            }
        });
    }

    /**
     * Starts the flow. The interaction is reported to the listener first.
     */
    public static ClickHandler handle(Activity activity, String trackId, RequestConfig config,
                                      InteractionCallback listener, ResultCallback resultCallback) {
        if (listener != null) {
            AdResponse.Builder event = new AdResponse.Builder(15);
            event.url = "shortcut";
            // The listener hears of the attempt before the handler exists, so the event is sent
            // even if start fails straight away.
            listener.trackEvent(new AdResponse(event));
        }
        ClickHandler clickHandler = new ClickHandler(activity, trackId, config, resultCallback);
        // Added before start, because start can reach fail synchronously, and fail removes the
        // handler again.
        instances.add(clickHandler);
        clickHandler.start();
        return clickHandler;
    }

    public final void start() {
        Intent intent;
        // A targetUrl is opened with a VIEW intent; otherwise the shortcut launches this app, with
        // a bare MAIN intent for the package when there is no launch intent.
        if (!TextUtils.isEmpty(request.targetUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.targetUrl));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
            }
        }
        // The app's own icon is used directly when there is no icon URL, and it is otherwise
        // handed to IconLoadTarget along with the intent.
        ShortcutIcon.ResourceIcon appIcon = new ShortcutIcon.ResourceIcon(context.getPackageName(),
                context.getApplicationInfo().icon);
        if (TextUtils.isEmpty(request.iconUrl)) {
            createShortcut(intent, appIcon);
            return;
        }
        pendingTarget = new IconLoadTarget(this, intent, appIcon);
        glideTarget = pendingTarget;
        // Glide delivers the bitmap or the failure to IconLoadTarget on the main thread, and the
        // flow continues from there.
        Glide.with(context).asBitmap().load(request.iconUrl).into(pendingTarget);
    }

    /**
     * Asks the launcher to pin the shortcut and starts waiting for the outcome.
     */
    public final void createShortcut(Intent intent, ShortcutIcon icon) {
        // Once the flow has finished, further calls do nothing.
        if (finished) {
            return;
        }
        attempt++;
        ShortcutSpec spec = new ShortcutSpec(request.shortcutId, request.label, request.label, icon, intent, null, null);
        // requestPin is given the config's timeout and reports back through onPinResult; false
        // means pinning cannot be requested at all.
        boolean requested = ShortcutPinManager.requestPin(context, spec, config.timeoutMs, this::onPinResult);
        if (!requested) {
            // An unsupported launcher is reported, shown in a toast and failed, without scheduling
            // any verify step.
            reportResult(new PinShortcutResult(request.shortcutId, PinShortcutStatus.REQUEST_NOT_SUPPORTED,
                    FailureType.LOCAL_VALIDATION, false, "The launcher does not support pinned shortcuts."), null, null);
            showMessage("当前桌面不支持添加快捷方式");
            fail("The launcher does not support pinned shortcuts.");
            return;
        }
        verifyRunnable = new ShortcutVerifyRunnable(this);
        // The runnable is kept in a field so that onPinResult and fail can cancel it.
        handler.postDelayed(verifyRunnable, 1500L);
    }

    /**
     * The launcher's callback or the timeout. Success is confirmed against the pinned shortcuts,
     * as after focus; anything else ends the flow.
     */
    public final void onPinResult(PinShortcutResult result) {
        if (finished) {
            return;
        }
        if (result.isSuccessful()) {
            if (verifyRunnable != null) {
                // The scheduled check is dropped and a new check runs at once, so this path does
                // not verify twice.
                handler.removeCallbacks(verifyRunnable);
            }
            new ShortcutVerifyRunnable(this).run();
            return;
        }
        reportResult(result, null, null);
        // result.label becomes the error message passed to resultCallback.
        fail(result.label);
    }

    private void fail(String message) {
        // finished is set before onError runs, so anything that callback triggers sees the flow as
        // ended.
        finished = true;
        if (verifyRunnable != null) {
            handler.removeCallbacks(verifyRunnable);
            verifyRunnable = null;
        }
        // Removing the handler drops the static reference to it, its activity and its Glide
        // target.
        instances.remove(this);
        if (resultCallback != null) {
            resultCallback.onError(message);
        }
    }

    public static boolean hasFocus(ClickHandler clickHandler) {
        // Only an Activity context has window focus to check; any other context counts as
        // unfocused.
        return clickHandler.context instanceof Activity && ((Activity) clickHandler.context).hasWindowFocus();
    }

    public final void reportResult(PinShortcutResult result, String errorStatus, String errorMessage) {
        // The duration is measured from the handler's creation, and attempt is the number of
        // createShortcut calls so far.
        ShortcutEventReporter.reportShortcutResult(config, null, trackId, result, attempt,
                System.currentTimeMillis() - startTime, errorStatus, errorMessage);
    }

    public final void showMessage(String message) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
