/*
 * Fills the union of the paths gathered from later sibling contents with an animated color and
 * opacity, optionally passed through a color filter set by callback. mergeWith collects the
 * PathContent items that follow this fill. getBounds and draw rebuild one path from those items
 * under the given matrix on every call. The color and opacity animations are registered on the
 * layer and invalidate the drawable when they change.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class FillContent implements DrawingContent, KeyframeAnimation.AnimationListener, CompositeListener {
  public final Path path = new Path();
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final ArrayList<PathContent> contents = new ArrayList<>();
  public final ColorKeyframeAnimation color;
  public final IntegerKeyframeAnimation alpha;
  public ColorFilterAnimation colorFilter;
  public final BaseLayer lottieDrawable;
  public final String name;

  public final AnimatedDrawable drawable;

  public FillContent(AnimatedDrawable drawable, BaseLayer layer, FillModel fillModel) {
    this.lottieDrawable = layer;
    this.name = fillModel.getName();
    this.drawable = drawable;

    // Unless the model has both a color and an opacity, the fill keeps null animations and draw
    // returns before painting anything.
    if (fillModel.getColor() == null || fillModel.getOpacity() == null) {
      color = null;
      alpha = null;
      return;
    }

    // Path.reset keeps the fill type, so setting it once here holds for every later rebuild.
    path.setFillType(fillModel.getFillType());

    color = (ColorKeyframeAnimation) fillModel.getColor().createAnimation();
    color.addUpdateListener(this);
    layer.addAnimation(color);

    alpha = (IntegerKeyframeAnimation) fillModel.getOpacity().createAnimation();
    alpha.addUpdateListener(this);
    layer.addAnimation(alpha);
  }

  @Override public void onValueChanged() {
    drawable.invalidateSelf();
  }

  @Override public String getName() {
    return name;
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix) {
    path.reset();
    for (int i = 0; i < contents.size(); i++) {
      path.addPath(contents.get(i).getPath(), parentMatrix);
    }
    path.computeBounds(outBounds, false);
    // Pad the bounds by one pixel on each side.
    outBounds.set(outBounds.left - 1, outBounds.top - 1, outBounds.right + 1, outBounds.bottom + 1);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    if (color == null || alpha == null) {
      return;
    }
    HashSet activeSections = DrawTracer.sections;
    paint.setColor((Integer) color.getCurrentValue());
    // Opacity is a percentage scaled by the parent alpha: a parent alpha of 255 and an opacity of
    // 40 give 255/255*40/100*255 = 102, which is then clamped to 0..255.
    int alphaValue = (int) (parentAlpha / 255f * ((Integer) alpha.getCurrentValue()) / 100f * 255);
    paint.setAlpha(Math.max(0, Math.min(255, alphaValue)));
    if (colorFilter != null) {
      paint.setColorFilter((ColorFilter) colorFilter.getCurrentValue());
    }

    path.reset();
    // The path is rebuilt on every draw from the current child paths, mapped through the parent
    // matrix.
    for (int i = 0; i < contents.size(); i++) {
      path.addPath(contents.get(i).getPath(), parentMatrix);
    }

    canvas.drawPath(path, paint);
    DrawTracer.endSection();
  }

  @Override
  public <T> void addValueCallback(T property, DataSlot<T> callback) {
    if (property == LottieProperty.COLOR) {
      color.setValueCallback(callback);
    } else if (property == LottieProperty.OPACITY) {
      alpha.setValueCallback(callback);
    } else if (property == LottieProperty.COLOR_FILTER) {
      // A null callback removes the color filter. Otherwise a new filter animation is created,
      // this fill listens to it, and it is added to the layer's animations.
      if (callback == null) {
        colorFilter = null;
      } else {
        colorFilter = new ColorFilterAnimation(callback);
        colorFilter.listeners.add(this);
        lottieDrawable.animations.add(colorFilter);
      }
    }
  }

  @Override public void mergeWith(List<Mergeable> newContentsBefore, List<Mergeable> newContentsAfter) {
    // Only PathContent items that come after this fill in the merged list are taken, in order;
    // earlier items and non-path items are ignored.
    for (int i = 0; i < newContentsAfter.size(); i++) {
      Mergeable content = newContentsAfter.get(i);
      if (content instanceof PathContent) {
        contents.add((PathContent) content);
      }
    }
  }

  @Override public void resolveKeyPath(KeyPath keyPath, int depth,
      ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

}
