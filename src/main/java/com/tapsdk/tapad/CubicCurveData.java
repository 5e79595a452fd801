/*
 * Holds one cubic Bézier segment as two control points and an end vertex. The no-argument
 * constructor makes fresh zeroed points; the other constructor stores the given PointF instances
 * by reference, so later changes to them show here.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

public final class CubicCurveData {
  public final PointF controlPoint1;
  public final PointF controlPoint2;
  public final PointF vertex;

  public CubicCurveData() {
    controlPoint1 = new PointF();
    controlPoint2 = new PointF();
    vertex = new PointF();
  }

  public CubicCurveData(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
    this.controlPoint1 = controlPoint1;
    this.controlPoint2 = controlPoint2;
    this.vertex = vertex;
  }

}
