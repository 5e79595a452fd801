/*
 * Builds the outline of an animated rounded rectangle for one layer. Position, size and corner
 * radius animations come from the shape definition, are registered with the layer, and report
 * changes back here. getPath rebuilds the reused Path from their current values only after a
 * change was reported, then applies any trim path picked up in mergeWith. onValueChanged marks the
 * path for rebuild and invalidates the drawable.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class RoundedRectangleContent
    implements KeyframeAnimation.AnimationListener, CompositeListener, PathContent {
  public final Path path = new Path();
  public final RectF rect = new RectF();

  public final PointAnimation size;
  public final BaseKeyframeAnimation<?, PointF> position;
  public final FloatKeyframeAnimation cornerRadius;
  public final AnimatedDrawable drawable;
  public final String name;

  /**
   * True means path holds the current geometry; getPath sets it after a rebuild and onValueChanged
   * clears it.
   */
  public boolean pathDirty;

  /**
   * Set by mergeWith, and null when no matching content precedes this shape; getPath passes it to
   * applyTrimPath either way.
   */
  public TransformKeyframes trimPath;

  public RoundedRectangleContent(
      AnimatedDrawable drawable, BaseLayer layer, RectangleShape rectangleShape) {
    this.name = rectangleShape.getName();
    this.drawable = drawable;
    position = rectangleShape.getPosition().createAnimation();
    size = (PointAnimation) rectangleShape.getSize().createAnimation();
    cornerRadius = (FloatKeyframeAnimation) rectangleShape.getRotation().createAnimation();

    layer.addAnimation(position);
    layer.addAnimation(size);
    layer.addAnimation(cornerRadius);

    // Listening on all three animations is what makes onValueChanged fire when any of them
    // changes.
    position.addUpdateListener(this);
    size.addUpdateListener(this);
    cornerRadius.addUpdateListener(this);
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
    MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  /**
   * Callbacks are ignored, so no property of this shape can be overridden through value callbacks.
   */
  @Override
  public <T> void addValueCallback(T property, DataSlot<T> callback) {
    // Do nothing.
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    // When no animation has changed since the last build, the cached path is returned unchanged.
    if (pathDirty) {
      return path;
    }

    path.reset();

    PointF size = this.size.getCurrentValue();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;
    float radius = cornerRadius == null ? 0 : cornerRadius.getCurrentValue();
    // The radius is clamped to half the shorter side. For example, size 100x40 with radius 30
    // gives radius 20, making the short sides full semicircles.
    float maxRadius = Math.min(halfWidth, halfHeight);

    if (radius > maxRadius) {
      radius = maxRadius;
    }

    PointF position = this.position.getCurrentValue();

    // The path starts on the right edge just below the top-right corner and runs clockwise on
    // screen (y grows downward): right edge, bottom-right arc, bottom edge, bottom-left arc, left
    // edge, top-left arc, top edge, top-right arc. Each arc uses a 2r square in its corner, and
    // with radius 0 the arcs are skipped so the lines meet at sharp corners.
    path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
    path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
    if (radius > 0) {
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y + halfHeight - 2 * radius,
          position.x + halfWidth,
          position.y + halfHeight);
      // With forceMoveTo false, arcTo joins the arc to the current point; that point already
      // equals the arc's start, so the edges and arcs connect without gaps.
      path.arcTo(rect, 0, 90, false);
    }
    path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y + halfHeight - 2 * radius,
          position.x - halfWidth + 2 * radius,
          position.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }
    path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
    if (radius > 0) {
      rect.set(
          position.x - halfWidth,
          position.y - halfHeight,
          position.x - halfWidth + 2 * radius,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 180, 90, false);
    }
    path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
    if (radius > 0) {
      rect.set(
          position.x + halfWidth - 2 * radius,
          position.y - halfHeight,
          position.x + halfWidth,
          position.y - halfHeight + 2 * radius);
      path.arcTo(rect, 270, 90, false);
    }
    path.close();

    MaskUtils.applyTrimPath(path, trimPath);

    // The flag is set only after trimming, so later calls return the trimmed path as built.
    pathDirty = true;
    return path;
  }

  @Override
  public void mergeWith(
      List<Mergeable> contentsBefore, List<Mergeable> contentsAfter) {
    // Only contents before this one are scanned. This registers as a listener on each
    // TransformKeyframes of type 1, so trim changes also trigger a rebuild, and the last such
    // content becomes the trim path.
    for (int i = 0; i < contentsBefore.size(); i++) {
      Mergeable content = contentsBefore.get(i);
      if (content instanceof TransformKeyframes
          && ((TransformKeyframes) content).type == 1) {
        TransformKeyframes trimPath = (TransformKeyframes) content;
        this.trimPath = trimPath;
        trimPath.listeners.add(this);
      }
    }
  }

  @Override
  public void onValueChanged() {
    // The flag is cleared before invalidating, so the redraw that follows rebuilds the path.
    pathDirty = false;
    drawable.invalidateSelf();
  }
}
