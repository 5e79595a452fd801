package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A minimal {@link BaseLayer} that renders nothing and reports empty bounds.
 */
public final class ZeroBoundsLayer extends BaseLayer {
    public ZeroBoundsLayer(AnimatedDrawable animatedDrawable, Layer layerModel) {
        super(animatedDrawable, layerModel);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Intentionally left blank: this layer draws nothing.
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        // The base call runs first and the result is then forced to empty; reversing them would
        // let the base bounds through.
        super.getBounds(outBounds, parentMatrix);
        outBounds.set(0, 0, 0, 0);
    }
}
