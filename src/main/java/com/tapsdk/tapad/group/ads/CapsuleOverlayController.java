/*
 * Shows a countdown capsule on top of another activity's window and tells a listener when the
 * countdown ends, when the capsule appears, and when it is tapped after time is up. start()
 * registers for activity lifecycle callbacks, picks an eligible foreground activity, and adds a
 * full-window CapsuleContainer to its decor view. If no activity qualifies yet, it posts
 * ShowRetryTask attempts. The countdown counts only time while the host activity is resumed,
 * driven by a main-thread tick that reposts itself. stop() ends the controller for good and
 * removes the overlay.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.tapsdk.tapad.AdSettings;
import com.tapsdk.tapad.AnimatedView;
import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.group.utils.ActivityUtil;
import com.tapsdk.tapad.group.utils.ApplicationLifecycleMonitor;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public final class CapsuleOverlayController implements Application.ActivityLifecycleCallbacks {

    /**
     * Delays in milliseconds after start() at which separate show attempts are posted when the
     * first attempt fails; all three are queued at once.
     */
    public static final long[] retryDelaysMs = new long[]{150L, 500L, 1000L};

    public interface CapsuleListener {
        void onCountdownFinished(CapsuleOverlayController controller);
        void onCapsuleShown(CapsuleOverlayController controller);
        void onCapsuleClicked(CapsuleOverlayController controller);
    }

    public interface CapsuleBridge {
        boolean isRemoteRewardActivity(Activity activity);
    }

    public final AdSettings config;
    public final CapsuleListener listener;
    public final CapsuleBridge bridge;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The activity that owns the ad is never eligible to host the capsule, so the overlay only
     * appears over a different activity.
     */
    public final WeakReference<Activity> ownerActivityRef;
    /**
     * The constructor always sets this to true; in that mode isActivityEligible only accepts
     * activities already known as current or last, or found as the foreground one.
     */
    public final boolean standalone;

    /**
     * Activity whose decor view holds capsuleView; its pause, resume and destroy callbacks drive
     * the countdown and teardown.
     */
    public WeakReference<Activity> currentActivityRef = new WeakReference<>(null);
    /**
     * Most recently resumed or discovered activity, cleared when it pauses or is destroyed; it is
     * the first candidate in tryShowCapsule.
     */
    public WeakReference<Activity> lastActivityRef = new WeakReference<>(null);
    /**
     * trackActivity adds at most one entry per activity, compared by identity.
     */
    public final ArrayList<WeakReference<Activity>> trackedActivities =
            new ArrayList<>();

    public CapsuleContainer capsuleView;
    public AnimatedView capsule;

    /**
     * destroyed is set only by stop(); the two notified flags make each listener callback fire at
     * most once.
     */
    public boolean destroyed;
    public boolean shownNotified;
    public boolean finishNotified;

    /**
     * accumulatedMs holds time from finished resumed spans and resumedAtMs marks the start of the
     * running span; for example, 3000 ms accumulated plus a span resumed 1200 ms ago gives 4200 ms
     * elapsed.
     */
    public long accumulatedMs;
    public long resumedAtMs;
    /**
     * Starts true so the first resume() call can open a span.
     */
    public boolean paused = true;
    public boolean timeUp;
    public int pauseCount;

    /**
     * Per-frame tick posted every 16 ms while running. Once elapsed time reaches the duration it
     * clamps accumulatedMs to the duration so later reads stay at full progress, stops ticking and
     * reports the finish once.
     */
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            updateCapsule();
            if (!timeUp && getElapsedMillis() >= getDurationMillis()) {
                if (!destroyed && !timeUp) {
                    timeUp = true;
                    accumulatedMs = Math.max(accumulatedMs, getDurationMillis());
                    paused = true;
                    mainHandler.removeCallbacks(tickTask);
                    updateCapsule();
                    if (!finishNotified) {
                        finishNotified = true;
                        listener.onCountdownFinished(CapsuleOverlayController.this);
                    }
                }
                return;
            }
            // Only reposts while running; pause() also removes queued ticks, so no tick stays
            // pending while paused.
            if (!paused) {
                mainHandler.postDelayed(this, 16);
            }
        }
    };

    public CapsuleOverlayController(AdSettings config,
                                    Activity ownerActivity,
                                    CapsuleListener listener,
                                    CapsuleBridge bridge) {
        this.config = config;
        this.listener = listener;
        this.bridge = bridge;
        this.standalone = true;
        this.ownerActivityRef = new WeakReference<>(ownerActivity);
    }

    /**
     * Vertical position of the capsule: 100 dp plus the status bar height, taken from root window
     * insets on API 23+ or from the platform status_bar_height dimension otherwise; if dp2px
     * returns 300 and the inset is 72, the result is 372. A dead activity gets the base only.
     */
    public static int getTopOffset(Activity activity) {
        int base = UIUtils.dp2px(activity, 100.0F);
        int statusBarHeight = 0;
        if (!ActivityUtil.isActivityNotAlive(activity) && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets insets;
            if (Build.VERSION.SDK_INT >= 23 && decorView != null
                    && (insets = decorView.getRootWindowInsets()) != null) {
                statusBarHeight = Math.max(insets.getSystemWindowInsetTop(), 0);
            } else {
                int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resId > 0) {
                    try {
                        statusBarHeight = Math.max(activity.getResources().getDimensionPixelSize(resId), 0);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return base + statusBarHeight;
    }

    /**
     * Looks up the first non-paused, alive activity through the hidden ActivityThread records.
     */
    public static Activity findCurrentActivity() {
        // Any reflection failure, including a record without the expected fields, ends the search
        // with null; when several records are resumed, map iteration order decides which one is
        // returned.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            if (activityThread == null) {
                return null;
            }
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);
            if (!(activities instanceof Map)) {
                return null;
            }
            for (Object record : ((Map<?, ?>) activities).values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (pausedField.getBoolean(record)) {
                    continue;
                }
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (ActivityUtil.isActivityAlive(activity)) {
                    return activity;
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Always runs on the main thread, reposting itself from other threads. A non-positive
     * timeoutSeconds starts the controller already timed out, so the capsule shows as finished.
     * tryShowCapsule already sends onCapsuleShown on success, so in that case onCountdownFinished
     * follows it.
     */
    public void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
            return;
        }
        if (destroyed) {
            return;
        }

        if (AppContextHolder.context instanceof Application) {
            ((Application) AppContextHolder.context).registerActivityLifecycleCallbacks(this);
        }
        // Seeds lastActivityRef so the first show attempt has a candidate before any resume
        // callback arrives.
        Activity current = findCurrentActivity();
        if (current != null) {
            lastActivityRef = new WeakReference<>(current);
        }

        if (config.timeoutSeconds <= 0.0) {
            timeUp = true;
            paused = true;
        }

        boolean shown = tryShowCapsule();
        if (!shown) {
            for (long delay : retryDelaysMs) {
                mainHandler.postDelayed(new ShowRetryTask(this), delay);
            }
        } else if (timeUp) {
            updateCapsule();
            if (!finishNotified) {
                finishNotified = true;
                listener.onCountdownFinished(this);
            }
            if (!shownNotified) {
                shownNotified = true;
                listener.onCapsuleShown(this);
            }
        } else {
            resume();
        }
    }

    /**
     * Main-thread-only teardown that runs once: it unregisters callbacks, drops every tick and
     * retry task queued on mainHandler, and detaches the overlay. After this, every entry point
     * returns early.
     */
    public void stop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
            return;
        }
        if (destroyed) {
            return;
        }

        destroyed = true;
        try {
            if (AppContextHolder.context instanceof Application) {
                ((Application) AppContextHolder.context).unregisterActivityLifecycleCallbacks(this);
            }
        } catch (Exception ignore) {
        }
        mainHandler.removeCallbacksAndMessages(null);

        if (capsuleView != null) {
            try {
                ViewGroup parent = (ViewGroup) capsuleView.getParent();
                if (parent != null) {
                    parent.removeView(capsuleView);
                }
            } catch (Exception ignore) {
            }
        }
        capsuleView = null;
        capsule = null;
        trackedActivities.clear();
    }

    /**
     * Returns whether a capsule is on screen. Candidates are tried in order: lastActivityRef, then
     * the reflective foreground lookup, and when not standalone the lifecycle monitor's current
     * activity and then currentActivityRef.
     */
    public boolean tryShowCapsule() {
        Activity target = lastActivityRef.get();
        if (!isActivityEligible(target)) {
            Activity found = findCurrentActivity();
            if (found != null) {
                lastActivityRef = new WeakReference<>(found);
            }
            if (found != null && isActivityEligible(found)) {
                target = found;
            } else if (!standalone) {
                target = ApplicationLifecycleMonitor.getInstance().getCurrentActivity();
                if (!isActivityEligible(target)) {
                    Activity trackedActivity = currentActivityRef.get();
                    target = isActivityEligible(trackedActivity) ? trackedActivity : null;
                }
            } else {
                target = null;
            }
        }

        if (ActivityUtil.isActivityNotAlive(target)) {
            return false;
        }
        trackActivity(target);
        Activity trackedActivity = currentActivityRef.get();
        // Already attached to this activity, so nothing is rebuilt.
        if (capsuleView != null && trackedActivity == target) {
            return true;
        }

        // Moving to another activity detaches the old overlay first, so at most one capsule
        // exists.
        if (capsuleView != null) {
            try {
                ViewGroup oldParent = (ViewGroup) capsuleView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(capsuleView);
                }
            } catch (Exception ignore) {
            }
        }
        capsuleView = null;
        capsule = null;

        View decor = target.getWindow() == null
                ? null
                : target.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return false;
        }

        CapsuleContainer container = new CapsuleContainer(target);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The container is not clickable and does not clip, so the capsule can draw past its
        // bounds; its dispatchTouchEvent lets other touches fall through.
        container.setClickable(false);
        container.setClipChildren(false);
        container.setClipToPadding(false);

        AnimatedView view = new AnimatedView(target, config.slotType);
        // Taps count only after the countdown has finished; earlier taps produce no callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeUp && !destroyed) {
                    listener.onCapsuleClicked(CapsuleOverlayController.this);
                }
            }
        });

        int topOffset = getTopOffset(target);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                view.content.getContentWidth() + view.getOuterPadding() * 2,
                view.content.getContentHeight() + view.getOuterPadding() * 2,
                Gravity.TOP | Gravity.RIGHT);
        // The outer padding is subtracted from the top margin and from the right edge, so the
        // visible capsule lines up with the offset. With padding 12 and a style B offset of -30,
        // rightMargin is -(-30 + 12) = 18, which moves the capsule inward.
        params.topMargin = Math.max(0, topOffset - view.getOuterPadding());
        int rightOffset = 0;
        if (!view.content.largeMode && "B".equals(view.content.styleType)) {
            rightOffset = UIUtils.dp2px(view.content.getContext(), -10.0F);
        }
        params.rightMargin = -(rightOffset + view.getOuterPadding());
        container.addView(view, params);
        // Remaining seconds are rounded up, so 4200 ms left shows 5, and 0 appears only at time
        // up.
        view.update((int) Math.ceil(Math.max(getDurationMillis() - getElapsedMillis(), 0) / 1000.0),
                getProgress(), timeUp, topOffset);
        container.target = view;

        ((ViewGroup) decor).addView(container);
        // The references are recorded only after the container is in the decor view, so a failed
        // attempt leaves capsuleView null for later retries.
        currentActivityRef = new WeakReference<>(target);
        capsuleView = container;
        capsule = view;
        updateCapsule();

        if (!shownNotified) {
            shownNotified = true;
            listener.onCapsuleShown(this);
        }
        return true;
    }

    /**
     * A dead host passes -1 instead of a top offset.
     */
    public void updateCapsule() {
        if (capsule == null) {
            return;
        }
        Activity activity = currentActivityRef.get();
        if (ActivityUtil.isActivityAlive(activity)) {
            capsule.update((int) Math.ceil(Math.max(getDurationMillis() - getElapsedMillis(), 0) / 1000.0),
                    getProgress(), timeUp, getTopOffset(activity));
        } else {
            capsule.update((int) Math.ceil(Math.max(getDurationMillis() - getElapsedMillis(), 0) / 1000.0),
                    getProgress(), timeUp, -1);
        }
    }

    /**
     * Does nothing when destroyed, finished or already running, so repeated calls do not reset
     * resumedAtMs and lose time.
     */
    void resume() {
        if (destroyed || timeUp || !paused) {
            return;
        }
        paused = false;
        resumedAtMs = SystemClock.elapsedRealtime();
        mainHandler.removeCallbacks(tickTask);
        mainHandler.post(tickTask);
    }

    /**
     * The live span is folded into accumulatedMs before paused is set, because getElapsedMillis
     * ignores the span once paused.
     */
    private void pause() {
        if (destroyed || paused || timeUp) {
            return;
        }
        accumulatedMs += SystemClock.elapsedRealtime() - resumedAtMs;
        paused = true;
        pauseCount++;
        mainHandler.removeCallbacks(tickTask);
        updateCapsule();
    }

    public long getElapsedMillis() {
        if (paused || destroyed) {
            return accumulatedMs;
        }
        return accumulatedMs + (SystemClock.elapsedRealtime() - resumedAtMs);
    }

    /**
     * Any positive timeout gives at least 1 ms: 2.5 s gives 2500 and 0.0001 s gives 1. A
     * non-positive timeout gives 0.
     */
    public long getDurationMillis() {
        double seconds = config.timeoutSeconds;
        if (seconds <= 0.0) {
            return 0;
        }
        return Math.max(1L, Math.round(seconds * 1000.0));
    }

    /**
     * Fraction of the duration elapsed, clamped to 0..1; no timeout counts as complete.
     */
    public float getProgress() {
        if (config.timeoutSeconds <= 0.0) {
            return 1.0f;
        }
        long duration = getDurationMillis();
        if (duration <= 0) {
            return 1.0f;
        }
        return Math.max(0.0f, Math.min(getElapsedMillis() / (float) duration, 1.0f));
    }

    /**
     * Entries whose activity has been collected stay in the list; the duplicate check only skips
     * the same live instance.
     */
    public void trackActivity(Activity activity) {
        if (!isActivityEligible(activity)) {
            return;
        }
        for (WeakReference<Activity> ref : trackedActivities) {
            if (ref.get() == activity) {
                return;
            }
        }
        trackedActivities.add(new WeakReference<>(activity));
    }

    /**
     * In standalone mode, an activity matching the reflective foreground lookup becomes
     * lastActivityRef as a side effect of this check.
     */
    public boolean isActivityEligible(Activity activity) {
        if (ActivityUtil.isActivityNotAlive(activity)) {
            return false;
        }
        if (bridge != null && !bridge.isRemoteRewardActivity(activity)) {
            return false;
        }
        if (standalone) {
            boolean related = activity == currentActivityRef.get()
                    || activity == lastActivityRef.get();
            if (!related && activity == findCurrentActivity()) {
                lastActivityRef = new WeakReference<>(activity);
                related = true;
            }
            if (!related) {
                return false;
            }
        }
        return activity != ownerActivityRef.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity(activity);
    }

    /**
     * If the resumed activity already hosts the capsule, the countdown continues. If no capsule
     * exists, it gets a show attempt with the same follow-up as start().
     */
    @Override
    public void onActivityResumed(Activity activity) {
        lastActivityRef = new WeakReference<>(activity);
        trackActivity(activity);
        if (currentActivityRef.get() == activity) {
            resume();
        } else if (capsuleView == null && tryShowCapsule()) {
            if (timeUp) {
                updateCapsule();
                if (!finishNotified) {
                    finishNotified = true;
                    listener.onCountdownFinished(this);
                }
                if (!shownNotified) {
                    shownNotified = true;
                    listener.onCapsuleShown(this);
                }
            } else {
                resume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (lastActivityRef.get() == activity) {
            lastActivityRef = new WeakReference<>(null);
        }
        if (currentActivityRef.get() == activity) {
            pause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lastActivityRef.get() == activity) {
            lastActivityRef = new WeakReference<>(null);
        }
        if (currentActivityRef.get() == activity) {
            stop();
        }
    }

    /**
     * Full-window layer that accepts only gestures starting on the capsule; returning false lets
     * other touches reach the activity below.
     */
    public static final class CapsuleContainer extends FrameLayout {
        public View target;
        public boolean touchInside;

        public CapsuleContainer(Activity activity) {
            super(activity);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (target == null || ev == null) {
                return false;
            }
            int action = ev.getActionMasked();
            // The hit test runs on ACTION_DOWN and its result holds for the rest of the gesture.
            if (action == MotionEvent.ACTION_DOWN) {
                // Only touches on the visible capsule area (plus a small slop) are forwarded
                float x = ev.getX();
                float y = ev.getY();
                int left = target.getLeft();
                int top = target.getTop();
                // For an AnimatedView these become extents measured from left and top, covering
                // padding, inset and capsule size.
                int right = target.getWidth();
                int bottom = target.getHeight();
                int inset = 0;
                int slop = 0;
                if (target instanceof AnimatedView) {
                    AnimatedView capsuleView = (AnimatedView) target;
                    slop = UIUtils.dp2px(capsuleView.content.getContext(), 8.0F);
                    inset = capsuleView.getOuterPadding() + capsuleView.content.getInset();
                    right = capsuleView.getOuterPadding() + capsuleView.content.getInset()
                            + capsuleView.content.getCapsuleWidth();
                    bottom = capsuleView.getOuterPadding() + capsuleView.content.getInset()
                            + UIUtils.dp2px(capsuleView.content.getContext(),
                            capsuleView.content.largeMode ? 32.0F : 30.0F);
                }
                // With left 500, inset 10, extent 200 and slop 24, x from 486 to 724 counts as
                // inside.
                touchInside = x >= left + inset - slop
                        && x <= left + right + slop
                        && y >= top + inset - slop
                        && y <= top + bottom + slop;
            }
            if (!touchInside) {
                return false;
            }

            // A shifted copy in the capsule's coordinates is dispatched and recycled, leaving the
            // original event unchanged.
            MotionEvent child = MotionEvent.obtain(ev);
            child.offsetLocation(-target.getLeft(), -target.getTop());
            boolean handled = target.dispatchTouchEvent(child);
            child.recycle();
            // Reset at the end of the gesture so the next gesture is tested afresh.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchInside = false;
            }
            return handled;
        }
    }
}
