/*
 * Contract for drawable pieces: draw paints with the parent's transform and alpha, and getBounds
 * writes the bounds into outBounds.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Content that paints itself; parentAlpha is 0..255.
 */
public interface DrawingContent extends Mergeable {
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    void getBounds(RectF outBounds, Matrix parentMatrix);
}
