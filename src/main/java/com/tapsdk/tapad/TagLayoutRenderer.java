/*
 * Rebuilds a horizontal row of tag labels, one small rounded TextView per non-blank tag.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class TagLayoutRenderer {

    /**
     * tags must be non-null. The container is cleared even when the list is empty.
     */
    public static void populateTags(Context context, LinearLayout tagsContainer, ArrayList<String> tags) {
        tagsContainer.removeAllViews();
        if (tags.isEmpty()) {
            return;
        }

        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            if (tag == null || tag.trim().isEmpty()) continue;

            TextView tagView = new TextView(context);
            tagView.setText(tag.trim());
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
            // The background uses the same RGB as the text with alpha 0x1A, giving a faint tint
            // behind the label.
            tagView.setTextColor(0xFFFF9500);
            tagView.setSingleLine(true);
            tagView.setGravity(Gravity.CENTER);

            GradientDrawable tagBg = new GradientDrawable();
            tagBg.setShape(GradientDrawable.RECTANGLE);
            tagBg.setCornerRadius(DensityUtils.dpToPx(3f));
            tagBg.setColor(0x1AFF9500);
            tagView.setBackground(tagBg);

            int hPadding = DensityUtils.dpToPx(4f);
            int vPadding = DensityUtils.dpToPx(2f);
            tagView.setPadding(hPadding, vPadding, hPadding, vPadding);

            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // The margin test uses the list index, not the count of added views. With tags ["",
            // "A"], "A" sits at index 1 and gets the 8dp left margin even though it is the first
            // view shown.
            if (i > 0) {
                tagParams.leftMargin = DensityUtils.dpToPx(8f);
            }

            tagsContainer.addView(tagView, tagParams);
        }
    }
}
