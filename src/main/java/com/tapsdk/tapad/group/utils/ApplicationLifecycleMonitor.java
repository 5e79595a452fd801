/*
 * Tracks the most recently resumed activity so that SDK code can find a live one to show ads on.
 * onActivityResumed replaces the reference and onActivityDestroyed clears it. getCurrentActivity
 * filters out activities that are finishing or destroyed.
 */
package com.tapsdk.tapad.group.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities to know the one in front. Registered once, at the mediation's init.
 */
public final class ApplicationLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final ApplicationLifecycleMonitor INSTANCE = new ApplicationLifecycleMonitor();

    /**
     * Weak so that a remembered activity can still be garbage collected. Volatile so that readers
     * on other threads see the latest replacement.
     */
    private volatile WeakReference<Activity> current = new WeakReference<>(null);
    private boolean registered;

    private ApplicationLifecycleMonitor() {
    }

    public static ApplicationLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        // The flag prevents a second registration, which would deliver every callback twice. A
        // null application is ignored and leaves registration open for a later call.
        if (!registered && application != null) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /** The last resumed activity that is still alive, or null. */
    public Activity getCurrentActivity() {
        Activity activity = current.get();
        return ActivityUtil.isActivityAlive(activity) ? activity : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the remembered one, so a destroy that arrives
        // after another activity resumed keeps the newer one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
