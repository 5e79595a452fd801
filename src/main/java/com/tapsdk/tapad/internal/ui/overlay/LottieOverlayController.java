/*
 * Builds a LottieOverlayView on demand and wraps its callback so that each overlay event is first
 * reported as a custom ad event, then passed to the listener, then to the caller's callback.
 * config must be set before show; adScene, the track ids and callback are read only when events
 * fire. show adds the view hidden and posts its reveal, and only a successful reveal reports show
 * and calls onShow. overlayView is never cleared here, so one controller shows at most one
 * overlay.
 */
package com.tapsdk.tapad.internal.ui.overlay;

import android.app.Activity;
import android.view.ViewGroup;

import com.tapsdk.tapad.AdSdkCore;
import com.tapsdk.tapad.LottieConfig;

import java.util.HashMap;

/**
 * Puts a Lottie overlay over an ad: into the given parent, or over the activity's content, after
 * the configured delay. It tells the listener when it shows and hides, passes the view's
 * callbacks on, and reports its show, click and dismiss as the ad's events (scene, track ids).
 */
public final class LottieOverlayController {

    /**
     * onShow follows only a successful reveal; onHide follows every dismissal, but not a release.
     */
    public interface LottieOverlayListener {
        void onShow();

        void onHide();
    }

    public final Activity activity;
    public final ViewGroup parent;
    public LottieConfig config;
    public String adScene;
    public String trackId;
    public String trackBackId;
    /** Hears the overlay's own events; by default nobody does. */
    public LottieOverlayListener listener = new LottieOverlayListener() {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    };
    public LottieOverlayView.Callback callback;
    public LottieOverlayView overlayView;

    public LottieOverlayController(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void show() {
        // Falls back to the activity's content frame when no parent was given.
        ViewGroup container = parent != null ? parent : (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns silently without a config or container; once a view exists, later calls do
        // nothing.
        if (config == null || container == null || overlayView != null) {
            return;
        }
        overlayView = new LottieOverlayView(activity, config, new LottieOverlayView.Callback() {
            @Override
            public void onOverlayClick() {
                // Reported before the caller's callback runs.
                report("click", null);
                if (callback != null) {
                    callback.onOverlayClick();
                }
            }

            @Override
            public void onDismiss(LottieOverlayView.DismissReason reason) {
                // Order is report, then listener, then the caller's callback.
                report("dismiss", reason);
                if (listener != null) {
                    listener.onHide();
                }
                if (callback != null) {
                    callback.onDismiss(reason);
                }
            }

            @Override
            public boolean onBackPressed() {
                // With no callback the key is not consumed, so the view dismisses itself.
                return callback != null && callback.onBackPressed();
            }
        });
        container.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final LottieOverlayView view = overlayView;
        // Posted on the view's handler, so a dismissal or release before the delay cancels it.
        view.handler.postDelayed(() -> {
            // reveal is false when the view was dismissed or released in the meantime, so no show
            // is reported then.
            if (view.reveal()) {
                report("show", null);
                if (listener != null) {
                    listener.onShow();
                }
            }
        }, config.showDelayMs);
    }

    private void report(String event, LottieOverlayView.DismissReason reason) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("render_type", "lottie_overlay");
        properties.put("overlay_event", event);
        properties.put("ad_scene", adScene);
        if (reason != null) {
            // E.g. BACK_PRESSED is reported as back_pressed.
            properties.put("dismiss_reason", reason.name().toLowerCase());
        }
        AdSdkCore.getInstance().reportCustomEvent(properties, trackBackId, trackId);
    }
}
