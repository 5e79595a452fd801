/*
 * Turns a TransformModel's animated anchor, position, scale, rotation and opacity into keyframe
 * animations and combines their current values into one Android Matrix. The owner registers the
 * animations on a layer and subscribes a listener, then reads getMatrix or getMatrixAtProgress
 * each frame; both reset and refill the same matrix field. applyValueCallback lets a caller
 * override one property's values.
 */
package com.tapsdk.tapad;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 用于存储动画值并将它们转换为矩阵的帮助器类。
 */
public final class ShapeTransform {

  /**
   * Shared by both matrix methods and returned directly, so a caller holding it sees the next
   * call's result.
   */
  public final Matrix matrix = new Matrix();
  public final KeyframeAnimation<PointF> anchorAnimation;
  public final BaseKeyframeAnimation<?, PointF> positionAnimation;
  public final PointKeyframeAnimation scaleAnimation;
  public final FloatKeyframeAnimation rotationAnimation;
  public final IntegerKeyframeAnimation opacityAnimation;

  public ShapeTransform(TransformModel transform) {
    anchorAnimation = (KeyframeAnimation<PointF>) transform.getAnchorPoint().createAnimation();

    positionAnimation = transform.getPosition().createAnimation();

    scaleAnimation = (PointKeyframeAnimation) transform.getScale().createAnimation();

    rotationAnimation = (FloatKeyframeAnimation) transform.getRotation().createAnimation();

    opacityAnimation = (IntegerKeyframeAnimation) transform.getOpacity().createAnimation();

    // Start and end opacity are optional and stay null when the model has none; the add and
    // callback methods skip them in that case.
    if (transform.getStartOpacity() != null) {
      startOpacityAnimation = (FloatKeyframeAnimation) transform.getStartOpacity().createAnimation();
    } else {
      startOpacityAnimation = null;
    }
    if (transform.getEndOpacity() != null) {
      endOpacityAnimation = (FloatKeyframeAnimation) transform.getEndOpacity().createAnimation();
    } else {
      endOpacityAnimation = null;
    }
  }

  public final FloatKeyframeAnimation startOpacityAnimation;
  public final FloatKeyframeAnimation endOpacityAnimation;

  public void addAnimationsToLayer(BaseLayer layer) {
    layer.animations.add(anchorAnimation);
    layer.animations.add(positionAnimation);
    layer.animations.add(scaleAnimation);
    layer.animations.add(rotationAnimation);
    layer.animations.add(opacityAnimation);
    if (startOpacityAnimation != null) {
      layer.animations.add(startOpacityAnimation);
    }
    if (endOpacityAnimation != null) {
      layer.animations.add(endOpacityAnimation);
    }
  }

  public void addUpdateListener(BaseKeyframeAnimation.AnimationListener listener) {
    anchorAnimation.listeners.add(listener);
    positionAnimation.listeners.add(listener);
    scaleAnimation.listeners.add(listener);
    rotationAnimation.listeners.add(listener);
    opacityAnimation.listeners.add(listener);
    if (startOpacityAnimation != null) {
      startOpacityAnimation.listeners.add(listener);
    }
    if (endOpacityAnimation != null) {
      endOpacityAnimation.listeners.add(listener);
    }
  }

  public Matrix getMatrix() {
    matrix.reset();

    // Pre-concatenation means the last step applies first to a point: subtract the anchor, scale,
    // rotate, then add the position. With anchor (10,10), scale 2 and position (50,50), the point
    // (10,10) becomes (0,0), stays (0,0) and ends at (50,50), so the anchor lands on the position.
    PointF position = positionAnimation.getCurrentValue();
    // Each step is skipped when it would be the identity: zero offset, zero rotation or unit
    // scale.
    if (position.x != 0 || position.y != 0) {
      matrix.preTranslate(position.x, position.y);
    }

    float rotation = rotationAnimation.getCurrentValue();
    if (rotation != 0f) {
      matrix.preRotate(rotation);
    }

    DimensionPair scale = scaleAnimation.getCurrentValue();
    if (scale.width != 1 || scale.height != 1) {
      matrix.preScale(scale.width, scale.height);
    }

    PointF anchor = anchorAnimation.getCurrentValue();
    if (anchor.x != 0 || anchor.y != 0) {
      matrix.preTranslate(-anchor.x, -anchor.y);
    }
    return matrix;
  }

  public Matrix getMatrixAtProgress(float progress) {
    final PointF position = positionAnimation.getCurrentValue();
    final PointF anchor = anchorAnimation.getCurrentValue();
    final DimensionPair scale = scaleAnimation.getCurrentValue();
    final float rotation = rotationAnimation.getCurrentValue();
    matrix.reset();
    // Position and rotation scale linearly with progress while scale is raised to the power
    // progress, so progress 0 gives the identity and a scale of 4 at progress 0.5 becomes 2.
    // Rotation turns around the anchor instead of translating by it.
    matrix.preTranslate(position.x * progress, position.y * progress);
    matrix.preScale(
        (float) Math.pow(scale.width, progress), (float) Math.pow(scale.height, progress));
    matrix.preRotate(rotation * progress, anchor.x, anchor.y);
    return matrix;
  }

  public <T> boolean applyValueCallback(T property, DataSlot<T> callback) {
    // Properties are matched by identity; start or end opacity without an animation, or any other
    // property, returns false and changes nothing.
    if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
      anchorAnimation.setValueCallback((DataSlot<PointF>) callback);
    } else if (property == LottieProperty.TRANSFORM_POSITION) {
      positionAnimation.setValueCallback((DataSlot<PointF>) callback);
    } else if (property == LottieProperty.TRANSFORM_SCALE) {
      scaleAnimation.setValueCallback((DataSlot<DimensionPair>) callback);
    } else if (property == LottieProperty.TRANSFORM_ROTATION) {
      rotationAnimation.setValueCallback((DataSlot<Float>) callback);
    } else if (property == LottieProperty.TRANSFORM_OPACITY) {
      opacityAnimation.setValueCallback((DataSlot<Integer>) callback);
    } else if (property == LottieProperty.TRANSFORM_START_OPACITY && startOpacityAnimation != null) {
      startOpacityAnimation.setValueCallback((DataSlot<Float>) callback);
    } else if (property == LottieProperty.TRANSFORM_END_OPACITY && endOpacityAnimation != null) {
      endOpacityAnimation.setValueCallback((DataSlot<Float>) callback);
    } else {
      return false;
    }
    return true;
  }
}
