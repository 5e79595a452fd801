/*
 * Parses a JSON shape object into a PathKey made of cubic curves. Vertices "v", in-tangents "i"
 * and out-tangents "o" are arrays of point arrays, each read by JsonValueParser.parsePoint with
 * the given scale. Key "c" marks the shape closed, and other keys are skipped. Tangents are stored
 * relative to their vertex, so each control point is made absolute by adding the vertex. The
 * shared INSTANCE keeps no state between calls.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeDataParser implements ValueParser {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  @Override public final Object parse(JsonReader reader, float scale) throws IOException {
    // The shape object may be wrapped in an array of size 1.
    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
      reader.beginArray();
    }
    reader.beginObject();
    boolean closed = false;
    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "c":
          closed = reader.nextBoolean();
          break;
        case "i":
          inTangents = new ArrayList<>();
          reader.beginArray();
          // Reads points until the first element that is not an array, so an empty list is
          // accepted.
          while (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            inTangents.add(JsonValueParser.parsePoint(reader, scale));
            reader.endArray();
          }
          reader.endArray();
          break;
        case "o":
          outTangents = new ArrayList<>();
          reader.beginArray();
          while (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            outTangents.add(JsonValueParser.parsePoint(reader, scale));
            reader.endArray();
          }
          reader.endArray();
          break;
        case "v":
          pointsArray = new ArrayList<>();
          reader.beginArray();
          while (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            pointsArray.add(JsonValueParser.parsePoint(reader, scale));
            reader.endArray();
          }
          reader.endArray();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    // Closes the one-element wrapper opened above when it was present.
    if (reader.peek() == JsonToken.END_ARRAY) {
      reader.endArray();
    }

    // All three keys must appear, even with empty arrays; a missing one rejects the whole shape.
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    // No vertices yields an open path starting at the origin with no curves.
    if (pointsArray.isEmpty()) {
      return new PathKey(new PointF(), false, Collections.<CubicCurveData>emptyList());
    }

    int length = pointsArray.size();
    PointF vertex = pointsArray.get(0);
    List<CubicCurveData> pointList = new ArrayList<>(length);
    // Curve i runs from vertex i-1 to vertex i using the out-tangent of the first and the
    // in-tangent of the second: previous (0,0) with out (5,0) gives cp1 (5,0), and point (10,10)
    // with in (0,-5) gives cp2 (10,5); tangent lists shorter than the vertex list throw
    // IndexOutOfBoundsException.
    for (int i = 1; i < length; i++) {
      PointF point = pointsArray.get(i);
      PointF previousPoint = pointsArray.get(i - 1);
      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);
      PointF shapeCp1 =
          new PointF(previousPoint.x + cp1.x, previousPoint.y + cp1.y);
      PointF shapeCp2 = new PointF(point.x + cp2.x, point.y + cp2.y);
      pointList.add(new CubicCurveData(shapeCp1, shapeCp2, point));
    }

    // Add a segment to close the shape.
    if (closed) {
      // The closing curve goes from the last vertex back to the first, using the last out-tangent
      // and the first in-tangent.
      PointF point = pointsArray.get(0);
      PointF previousPoint = pointsArray.get(length - 1);
      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);
      PointF shapeCp1 =
          new PointF(previousPoint.x + cp1.x, previousPoint.y + cp1.y);
      PointF shapeCp2 = new PointF(point.x + cp2.x, point.y + cp2.y);
      pointList.add(new CubicCurveData(shapeCp1, shapeCp2, point));
    }
    // The first vertex is the start point; n vertices give n-1 curves, plus one when closed.
    return new PathKey(vertex, closed, pointList);
  }
}
