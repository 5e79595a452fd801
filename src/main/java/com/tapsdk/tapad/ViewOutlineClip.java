/*
 * Outline provider that rounds a view's corners. The rect is read from the view's current width
 * and height at each getOutline call.
 */
package com.tapsdk.tapad;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to its bounds with rounded corners of the given radius in px.
 */
public final class ViewOutlineClip extends ViewOutlineProvider {
    /**
     * In px, applied unchanged to all four corners.
     */
    public final float radius;

    public ViewOutlineClip(float radius) {
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
