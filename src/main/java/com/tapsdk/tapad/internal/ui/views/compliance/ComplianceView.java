/*
 * Builds a horizontal, vertically centred row of three small text links. link creates each one and
 * adds it to the bar in call order, so the order of the three calls in the constructor is the
 * order on screen.
 */
package com.tapsdk.tapad.internal.ui.views.compliance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The compliance bar of a downloadable ad: links to the app's description, privacy policy and
 * permissions, which the compliance tracker hooks to report their clicks.
 */
public class ComplianceView extends LinearLayout {
    private final TextView describeTextView;
    private final TextView privacyTextView;
    private final TextView permissionTextView;

    public ComplianceView(Context context) {
        this(context, null);
    }

    public ComplianceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        describeTextView = link(context, "功能介绍");
        privacyTextView = link(context, "隐私协议");
        permissionTextView = link(context, "权限信息");
    }

    /**
     * Adds the new view to this bar before returning it, so callers must not add it to another
     * parent.
     */
    private TextView link(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(10);
        view.setTextColor(0xFF757575);
        // 6dp converted to pixels with the screen density and truncated, e.g. 6 × 2.75 = 16.5
        // gives 16 px. It is applied only left and right, so the links sit apart without making
        // the bar taller.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        addView(view);
        return view;
    }
}
