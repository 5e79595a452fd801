/*
 * Reports whether a view draws with hardware acceleration by checking the view, then each ancestor
 * view, then the decor view of the Activity found by unwrapping the context; a null view gives
 * false, and any case it cannot settle gives true.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

/**
 *  检测 View 是否开启了硬件加速，无法确定时视为开启
 */
public final class HardwareAccelerationUtil {
    public static boolean isViewHardwareAccelerated(View v) {
        if (v == null) return false;
        if (v.isHardwareAccelerated()) return true;
        ViewParent p = v.getParent();
        // The walk stops at the first parent that is not a View, the top of the hierarchy.
        while (p instanceof View) {
            View pv = (View) p;
            if (pv.isHardwareAccelerated()) return true;
            p = pv.getParent();
        }
        Context c = v.getContext();
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity turns up; an application context ends
        // the loop with no activity.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                activity = (Activity) c;
                break;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (activity != null) {
            Window w = activity.getWindow();
            if (w != null) {
                View decor = w.peekDecorView();
                // peekDecorView returns null before the decor exists, which falls through to true.
                if (decor != null) {
                    return decor.isHardwareAccelerated();
                } else {
                    w.getAttributes();
                }
            }
        }
        return true;
    }

}
