/*
 * Applies a stored shape to a view's outline in a single call; apply replaces any outline provider
 * the view had and sets clipping to match.
 */
package com.tapsdk.tapad;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Sets a view's clip: a circle, corners rounded by radius (px), or, with neither, no clip.
 */
public final class CornerRadiusReset {
    public final float radius;
    public final boolean circle;

    public CornerRadiusReset(float radius, boolean circle) {
        this.radius = radius;
        this.circle = circle;
    }

    public void apply(View view) {
        if (circle) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // The oval is sized when the outline is requested, so it follows later
                    // resizes.
                    outline.setOval(0, 0, v.getWidth(), v.getHeight());
                }
            });
        } else if (radius > 0) {
            view.setOutlineProvider(new ViewOutlineClip(radius));
        } else {
            // With neither shape set, the outline falls back to the background's own, and the next
            // line turns clipping off.
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
        view.setClipToOutline(circle || radius > 0);
    }
}
