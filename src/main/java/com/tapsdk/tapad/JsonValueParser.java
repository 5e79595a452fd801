/*
 * Reads one JSON value from a JsonReader as a point or a float, accepting the shapes animation
 * JSON uses. A point may be a pair of numbers inside an array the caller already opened, an array,
 * or an object with x and y keys. parsePoint multiplies both coordinates by scale and reads object
 * fields through parseFloat, so those may be numbers or arrays.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * 键值解析工具
 * 将 JsonReader 中的当前值解析为 PointF、float
 */
public final class JsonValueParser {

    public static PointF parsePoint(JsonReader reader, float scale) throws IOException {
        switch (reader.peek()) {
            // NUMBER means the caller already opened the array: x and y are read, any extra
            // elements are skipped, and the closing bracket is left for the caller. For example,
            // [10, 20, 0] with scale 2 gives (20, 40).
            case NUMBER:
                float x = (float) reader.nextDouble();
                float y = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                return new PointF(x * scale, y * scale);
            case BEGIN_ARRAY:
                reader.beginArray();
                float xVal = (float) reader.nextDouble();
                float yVal = (float) reader.nextDouble();
                // Extra elements, such as a third coordinate, are skipped so that endArray finds
                // the closing bracket.
                while (reader.peek() != JsonToken.END_ARRAY) {
                    reader.skipValue();
                }
                reader.endArray();
                return new PointF(xVal * scale, yVal * scale);
            case BEGIN_OBJECT:
                // A missing x or y key defaults to 0, and unknown keys are skipped.
                float xObj = 0;
                float yObj = 0;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "x":
                            xObj = parseFloat(reader);
                            break;
                        case "y":
                            yObj = parseFloat(reader);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                return new PointF(xObj * scale, yObj * scale);
            default:
                // Strings, booleans, nulls and any other token are rejected.
                throw new IllegalArgumentException("Unknown point starts with " + reader.peek());
        }
    }

    public static float parseFloat(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NUMBER:
                return (float) reader.nextDouble();

            // An array yields its first element, so [0.5, 1] gives 0.5; an empty array makes
            // nextDouble throw.
            case BEGIN_ARRAY:
                reader.beginArray();
                float value = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                return value;

            default:
                throw new IllegalArgumentException("Unknown value for token of type " + reader.peek());
        }
    }
}
