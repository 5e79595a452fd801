/*
 * Draws a layer that fills a solid rectangle of the model's fill width and height in the model's
 * color. drawLayer scales the color's alpha by the animated opacity and the parent alpha. It maps
 * the rectangle's four corners through the parent matrix and fills the resulting quadrilateral.
 * addValueCallback sends callbacks to the transform and, for COLOR_FILTER, to a filter animation
 * that drawLayer applies to the paint.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class ShapeFillLayer extends BaseLayer {

  public final Layer layerModel;
  public final Paint fillPaint = new Paint();
  public final float[] boundsPts = new float[8];
  public final Path path = new Path();
  public final RectF bounds = new RectF();

  public ColorFilterAnimation colorFilterAnimation;

  public ShapeFillLayer(AnimatedDrawable drawable, Layer layerModel) {
    super(drawable, layerModel);
    this.layerModel = layerModel;

    fillPaint.setAlpha(0);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(layerModel.getFillColor());
  }

  /**
   * Every property goes to the transform first; COLOR_FILTER also builds the filter animation, or
   * clears it when the callback is null.
   */
  @Override
  public final <T> void addValueCallback(T property, DataSlot<T> callback) {
    transform.applyValueCallback(property, callback);
    if (property == LottieProperty.COLOR_FILTER) {
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new ColorFilterAnimation<>(callback);
      }
    }
  }

  @Override
  public final void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    int alpha = Color.alpha(layerModel.fillColor);
    if (alpha == 0) {
      // Fill is 100% transparent. No need to draw anything.
      return;
    }
    float parentAlphaPercent = parentAlpha / 255f;
    Integer opacity = (Integer) transform.opacityAnimation.getCurrentValue();
    // Multiplies three factors: color alpha 255, opacity 50 and parent alpha 255 give 255/255 *
    // 0.5 * 1 * 255 = 127.5, truncated to 127.
    alpha = (int) (alpha / 255f * opacity / 100f * parentAlphaPercent * 255f);
    fillPaint.setAlpha(alpha);
    if (colorFilterAnimation != null) {
      fillPaint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
    }
    // Small products can truncate to 0, and then nothing is drawn.
    if (alpha > 0) {
      boundsPts[0] = 0;
      boundsPts[1] = 0;
      boundsPts[2] = layerModel.fillWidth;
      boundsPts[3] = 0;
      boundsPts[4] = layerModel.fillWidth;
      boundsPts[5] = layerModel.fillHeight;
      boundsPts[6] = 0;
      boundsPts[7] = layerModel.fillHeight;
      // Mapping all four corners rather than a RectF keeps the true outline under rotation or
      // skew.
      parentMatrix.mapPoints(boundsPts);
      path.reset();
      path.moveTo(boundsPts[0], boundsPts[1]);
      path.lineTo(boundsPts[2], boundsPts[3]);
      path.lineTo(boundsPts[4], boundsPts[5]);
      path.lineTo(boundsPts[6], boundsPts[7]);
      path.lineTo(boundsPts[0], boundsPts[1]);
      path.close();
      canvas.drawPath(path, fillPaint);
    }
  }

  @Override
  public final void getBounds(RectF outBounds, Matrix parentMatrix) {
    super.getBounds(outBounds, parentMatrix);
    bounds.set(0, 0, layerModel.fillWidth, layerModel.fillHeight);
    // Maps the fill rectangle through the inherited boundsMatrix, and the result replaces whatever
    // super.getBounds wrote into outBounds.
    boundsMatrix.mapRect(bounds);
    outBounds.set(bounds);
  }
}
