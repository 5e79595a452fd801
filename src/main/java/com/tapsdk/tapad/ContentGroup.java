/*
 * Groups child contents built from a shape group under one optional transform, and passes bounds,
 * drawing, path building, merging and key-path lookup on to them. Each child gets a call only if
 * it implements DrawingContent, PathContent or KeyPathElement. The transform matrix is
 * pre-concatenated onto the incoming matrix, and the transform's opacity scales the alpha passed
 * down. matrix, path and bounds are reused scratch objects, so the path returned by getPath is
 * overwritten by the next call.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class ContentGroup implements DrawingContent, PathContent, KeyframeAnimation.AnimationListener, KeyPathElement {

  public ArrayList contentList;
  public final Matrix matrix = new Matrix();
  public final Path path = new Path();
  public final RectF bounds = new RectF();

  public final List<Mergeable> contents;
  public final AnimatedDrawable drawable;
  public final String name;
  public ShapeTransform transform;

  public ContentGroup(AnimatedDrawable drawable, BaseLayer layer, ShapeGroup shapeGroup) {
    this(
        drawable,
        layer,
        shapeGroup.getName(),
        createContents(drawable, layer, shapeGroup.getShapes()),
        findTransformModel(shapeGroup.getShapes()));
  }

  public ContentGroup(
      AnimatedDrawable drawable,
      BaseLayer layer,
      String name,
      ArrayList<Mergeable> contents,
      TransformModel transformModel) {
    this.name = name;
    this.drawable = drawable;
    this.contents = contents;

    // Without a transform model the group neither moves its children nor changes their alpha. With
    // one, the transform's animations are registered on the layer, and any change invalidates the
    // drawable through onValueChanged.
    if (transformModel != null) {
      transform = transformModel.createTransform();
      transform.addAnimationsToLayer(layer);
      transform.addUpdateListener(this);
    }

    ArrayList<ListVisitor> visitors = new ArrayList<>();
    // Visitors are gathered from the last content to the first and then called from the end of
    // that list, so they run in the order the contents appear. Each visitor gets an iterator that
    // starts past the last element.
    for (int i = contents.size() - 1; i >= 0; i--) {
      Mergeable content = contents.get(i);
      if (content instanceof ListVisitor) {
        visitors.add((ListVisitor) content);
      }
    }
    for (int i = visitors.size() - 1; i >= 0; i--) {
      visitors.get(i).visit(contents.listIterator(contents.size()));
    }
  }

  @Override public void onValueChanged() {
    drawable.invalidateSelf();
  }

  @Override public String getName() {
    return name;
  }

  /**
   * Returns the first TransformModel in list order, or null when the list has none.
   */
  public static TransformModel findTransformModel(List<RequestFactory> contentModels) {
    for (int i = 0; i < contentModels.size(); i++) {
      RequestFactory contentModel = contentModels.get(i);
      if (contentModel instanceof TransformModel) {
        return (TransformModel) contentModel;
      }
    }
    return null;
  }

  public static ArrayList<Mergeable> createContents(AnimatedDrawable drawable, BaseLayer contentGroup,
      List<RequestFactory> contentModels) {
    ArrayList<Mergeable> contents = new ArrayList<>(contentModels.size());
    for (int i = 0; i < contentModels.size(); i++) {
      RequestFactory contentModel = contentModels.get(i);
      Mergeable content = contentModel.create(drawable, contentGroup);
      // Models whose create returns null are left out, so contents can be shorter than the model
      // list.
      if (content != null) {
        contents.add(content);
      }
    }
    return contents;
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix) {
    matrix.set(parentMatrix);
    if (transform != null) {
      matrix.preConcat(transform.getMatrix());
    }

    // Children are visited from last to first. The first child bounds replace an empty outBounds,
    // and later ones widen it to the union of both rectangles.
    bounds.set(0, 0, 0, 0);
    for (int i = contents.size() - 1; i >= 0; i--) {
      Mergeable content = contents.get(i);
      if (content instanceof DrawingContent) {
        ((DrawingContent) content).getBounds(bounds, matrix);
        if (outBounds.isEmpty()) {
          outBounds.set(bounds);
        } else {
          outBounds.set(Math.min(outBounds.left, bounds.left), Math.min(outBounds.top, bounds.top),
              Math.max(outBounds.right, bounds.right), Math.max(outBounds.bottom, bounds.bottom));
        }
      }
    }
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    matrix.set(parentMatrix);
    if (transform != null) {
      matrix.preConcat(transform.getMatrix());
      // Opacity is a percentage: an opacity of 50 with a parent alpha of 200 gives
      // 50/100*200/255*255 = 100.
      parentAlpha =
          (int) (((Integer) transform.opacityAnimation.getCurrentValue()) / 100f
              * parentAlpha / 255f * 255);
    }

    for (int i = contents.size() - 1; i >= 0; i--) {
      Object content = contents.get(i);
      if (content instanceof DrawingContent) {
        ((DrawingContent) content).draw(canvas, matrix, parentAlpha);
      }
    }
  }

  @Override public <T> void addValueCallback(T property, DataSlot<T> callback) {
    if (transform != null) {
      transform.applyValueCallback(property, callback);
    }
  }

  @Override public void mergeWith(List<Mergeable> newContentsBefore, List<Mergeable> newContentsAfter) {
    int startSize = newContentsBefore.size();
    ArrayList<Mergeable> newContents =
        new ArrayList<>(startSize + contents.size());
    newContents.addAll(newContentsBefore);

    // Contents are walked from last to first, and each one receives the contents collected so far
    // plus the sublist of items ahead of it.
    for (int i = contents.size() - 1; i >= 0; i--) {
      Mergeable content = contents.get(i);
      content.mergeWith(newContents, contents.subList(0, i));
      newContents.add(content);
    }
  }

  @Override public Path getPath() {
    // The matrix starts from the identity or from the transform matrix alone, never a parent
    // matrix, so the returned path carries this group's transform but nothing above it.
    matrix.reset();

    if (transform != null) {
      matrix.set(transform.getMatrix());
    }
    path.reset();

    for (int i = contents.size() - 1; i >= 0; i--) {
      Mergeable content = contents.get(i);

      if (content instanceof PathContent) {
        path.addPath(((PathContent) content).getPath(), matrix);
      }
    }

    return path;
  }

  @Override public void resolveKeyPath(
      KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    if (!keyPath.matchesPartial(depth, name)) {
      // Fast skip.
      return;
    }

    // The "__container" group adds no key segment of its own and is never itself a match, yet its
    // children are still searched.
    if (!"__container".equals(name)) {
      currentPartialKeyPath = new KeyPath(currentPartialKeyPath);
      currentPartialKeyPath.segments.add(name);

      if (keyPath.matchesKey(depth, name)) {
        KeyPath newPathWithContent = new KeyPath(currentPartialKeyPath);
        newPathWithContent.resolved = this;
        accumulator.add(newPathWithContent);
      }
    }

    // Children are visited for the container, before the last key, or at a "**" key.
    if (name.equals("__container") || depth < keyPath.segments.size() - 1
        || keyPath.segments.get(depth).equals("**")) {
      // matchLevel sets how far the depth advances before the children are searched with the
      // extended partial path.
      int newDepth = depth + keyPath.matchLevel(depth, name);
      for (int i = 0; i < contents.size(); i++) {
        Mergeable content = contents.get(i);
        if (content instanceof KeyPathElement) {
          KeyPathElement element = (KeyPathElement) content;
          element.resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
        }
      }
    }
  }
}
