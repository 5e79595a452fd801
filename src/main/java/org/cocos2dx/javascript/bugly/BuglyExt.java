/*
 * Resolves the crash report class by name on every call, so nothing is loaded until the first
 * exception is posted.
 */
package org.cocos2dx.javascript.bugly;

import android.util.Log;

/**
 * Hands caught exceptions to the Bugly crash report when the app ships it (reached by reflection,
 * as GameUSDK starts it); without it they are logged.
 */
public class BuglyExt {

    private static final String TAG = "BuglyExt";

    public static void postException(Throwable e) {
        try {
            Class.forName("com.tencent.bugly.crashreport.CrashReport")
                    .getMethod("postCatchedException", Throwable.class).invoke(null, e);
        } catch (Throwable t) {
            // Throwable is caught, so a missing class, a missing method or a failure inside the
            // report call all end here. The log carries the original exception, not the reflective
            // error.
            Log.e(TAG, "postException", e);
        }
    }
}
