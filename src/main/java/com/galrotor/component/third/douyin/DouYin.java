package com.galrotor.component.third.douyin;

import android.app.Activity;
import android.content.Context;

import com.galrotor.base.common.util.Preconditions;

/**
 * Shortcut of douyin lib.
 *
 */
public class DouYin {

    /**
     * Log tag also used by DouYinEntryActivity, so auth logs from both classes share one tag.
     */
    public static final String TAG = DouYin.class.getSimpleName();

    /**
     * Should be called as early as possible. It's NOT thread-safe.
     *
     * @param appContext Application context.
     * @param appId      should NOT be <i>null</i>
     */
    public static void init(Context appContext, String appId) {
        Preconditions.checkNotNull(appContext);
        Preconditions.checkNotNull(appId);
        // Both arguments are checked for null before they reach the SDK config.
        DouYinHelper.init(appContext, appId);
    }

    /**
     * Jump to douyin application to authorize
     *
     * @param activity    activity
     * @param authListener OnAuthListener
     * @return True if the action can proceed, or false if disabled.
     */
    public static boolean auth(Activity activity, OnAuthListener authListener) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(authListener);
        // The listener is registered before the request is sent, so a response can always find it.
        return DouYinHelper.auth(activity, authListener);
    }


}
