/*
 * Single slot for the current lifecycle listener. It is never null, because a null setting
 * restores the shared no-op NONE.
 */
package com.selvinex.sdk.impl;

/**
 * Holds the plugin's activity callback, which the game activity hands its lifecycle to.
 */
public class ActivityCallbackMgr {

    /**
     * Keeps no state, so one instance serves every manager.
     */
    private static final ActivityCallbackAdapter NONE = new ActivityCallbackAdapter();

    private ActivityCallbackAdapter activityCallback = NONE;

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback != null ? callback : NONE;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }
}
