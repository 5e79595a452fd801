/*
 * Adds a centered text bar near the bottom of the activity's content frame and returns it. Returns
 * null when the content view is missing.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The floating bar of reward popup template 5, at the bottom of the reward screen. With the
 * guide active it invites the user to earn the reward through the ad.
 */
public final class SessionBar {

    public static View create(Activity activity, AdInfo adInfo, boolean guide) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return null;
        }
        TextView bar = new TextView(activity);
        // A null or empty button name falls back to a fixed default label.
        String action = adInfo.btnName == null || adInfo.btnName.length() == 0 ? "了解详情" : adInfo.btnName;
        // With guide set, the action text is followed by a fixed reward invitation; otherwise the
        // action text is shown alone.
        bar.setText(guide ? action + "，立即领取奖励" : action);
        bar.setTextColor(Color.WHITE);
        // Green at alpha 0xE6, roughly 90% opaque.
        bar.setBackgroundColor(0xE62BB673);
        bar.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(12);
        // Vertical padding is half the horizontal: 12 dp on the sides and 6 dp on top and bottom.
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        // The content view is a FrameLayout, so the bottom-center gravity in these params is
        // honored.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = DensityUtils.dpToPx(48);
        root.addView(bar, params);
        return bar;
    }
}
