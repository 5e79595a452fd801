/*
 * Renders a shape layer by wrapping all its shapes in one container ContentGroup. The group does
 * the drawing and adds its bounds to the layer's own.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Collections;

/**
 * A layer of shapes: its shape items become one content group.
 */
public final class ShapeLayer extends BaseLayer {
    public final ContentGroup contentGroup;

    public ShapeLayer(AnimatedDrawable drawable, Layer layerModel) {
        super(drawable, layerModel);
        contentGroup = new ContentGroup(drawable, this, new ShapeGroup(layerModel.shapes, "__container"));
        // Fills, strokes and trims find the paths they apply to.
        contentGroup.mergeWith(Collections.<Mergeable>emptyList(), Collections.<Mergeable>emptyList());
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The parent matrix and alpha are passed straight through; the content group applies them.
        contentGroup.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        // The base bounds come first, and the content group then measures with the layer's
        // boundsMatrix.
        super.getBounds(outBounds, parentMatrix);
        contentGroup.getBounds(outBounds, boundsMatrix);
    }
}
