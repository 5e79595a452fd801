/*
 * On Android 9 and later, sets an activity window to lay out into the display cutout along the
 * short edges, so full-screen content also fills the area beside a notch. Earlier versions are
 * left unchanged. The singleton keeps no state, so every call works only on the activity passed
 * in.
 */
package com.branefen.baselibs.notch;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.branefen.baselibs.utils.Logger;

/**
 * Lets a full-screen game window use the area beside a display cutout (notch).
 */
public class NotchScreenManager {
    private static volatile NotchScreenManager instance;

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NotchScreenManager.class) {
                if (instance == null) {
                    instance = new NotchScreenManager();
                }
            }
        }
        return instance;
    }

    public void initCheckNotchScreen(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // setAttributes makes the window apply the changed layout parameters.
        activity.getWindow().setAttributes(lp);
        Logger.i("notch: window uses the cutout area");
    }
}
