/*
 * Gives a view a rounded-rectangle outline covering its full current size, for the view's shadow
 * and outline clipping.
 */
package com.tapsdk.tapad;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a view with rounded corners of the given radius in pixels.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int radius;

    public RoundedOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The size is read on every call, so the outline follows layout changes once it is
        // invalidated.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
