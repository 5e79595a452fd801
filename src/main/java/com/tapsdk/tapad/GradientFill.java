/*
 * Immutable description of a gradient fill: gradient type, path fill rule, color stops, opacity,
 * start and end point keyframes, and a name. The getters only return the constructor's values.
 * create turns this description into drawable content for one layer by handing itself to
 * GradientFillContent2.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

public final class GradientFill implements RequestFactory {
  public final int gradientType;
  public final Path.FillType fillType;
  public final ListCopier gradientColor;
  public final IntegerPageSourceFactory opacity;
  public final PointKeyframes startPoint;
  public final PointKeyframes endPoint;
  public final String name;

  public GradientFill(
      String name,
      int gradientType,
      Path.FillType fillType,
      ListCopier gradientColor,
      IntegerPageSourceFactory opacity,
      PointKeyframes startPoint,
      PointKeyframes endPoint) {
    this.gradientType = gradientType;
    this.fillType = fillType;
    this.gradientColor = gradientColor;
    this.opacity = opacity;
    this.startPoint = startPoint;
    this.endPoint = endPoint;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int getGradientType() {
    return gradientType;
  }

  public Path.FillType getFillType() {
    return fillType;
  }

  public ListCopier getGradientColor() {
    return gradientColor;
  }

  public IntegerPageSourceFactory getOpacity() {
    return opacity;
  }

  public PointKeyframes getStartPoint() {
    return startPoint;
  }

  public PointKeyframes getEndPoint() {
    return endPoint;
  }

  /**
   * Each call builds a new content object bound to the given drawable and layer, so one
   * GradientFill can back several layers.
   */
  @Override public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
    return new GradientFillContent2(drawable, layer, this);
  }
}
