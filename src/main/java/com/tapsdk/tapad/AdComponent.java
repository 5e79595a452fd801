/*
 * Describes one kind of runtime-built view by its name and type number and applies attributes to
 * it; dpToPx converts layout sizes to pixels.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * A kind of view the runtime builds: its type number in the runtime's view commands, its name,
 * and how it takes the attributes of its own kind. Subclasses give the type under whichever of
 * getType, getViewType or getTypeId suits them.
 */
public abstract class AdComponent<V extends View, S> {

    public abstract String getName();

    /**
     * The three getters chain down to getTypeId, so overriding any one of them sets the type seen
     * through those above it; with none overridden the type is -1.
     */
    public int getType() {
        return getViewType();
    }

    public int getViewType() {
        return getTypeId();
    }

    public int getTypeId() {
        return -1;
    }

    /** Applies an attribute of this kind of view; unknown keys are ignored. */
    public void setAttribute(V view, String key, String value) {
    }

    /** Rounds dp to whole pixels: 10 dp at density 2.75 give 28 px. */
    public static int dpToPx(float dp, float density) {
        return Math.round(dp * density);
    }
}
