/*
 * Parses animated position values for an animation composition. parseKeyframes reads either an
 * array of point keyframes or a single static point, scaled by MaskUtils.scale(). It links each
 * keyframe's end to the next one's start. parsePosition reads an object holding either a "k"
 * keyframe list or separate "x" and "y" float keyframes, and returns whichever applies.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class KeyframeParser2 {
  public static KeyframeProvider parseKeyframes(JsonReader reader, AnimationComposition composition) throws IOException {
    ArrayList<Keyframe<PointF>> keyframes = new ArrayList<>();
    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
      reader.beginArray();
      while (reader.hasNext()) {
        JsonToken nextToken = reader.peek();
        // The last flag is true when the array element is a JSON object.
        Keyframe<PointF> keyframe = KeyframeParser.parseKeyframe(reader, composition, MaskUtils.scale(),
            JsonValueParser::parsePoint,
            nextToken == JsonToken.BEGIN_OBJECT);
        keyframes.add(new KeyframeWrapper(composition, keyframe));
      }
      reader.endArray();
      int len = keyframes.size();

      // Each keyframe ends where the next one starts.
      for (int i = 0; i < len - 1; i++) {
        Keyframe<PointF> keyframe = keyframes.get(i);
        Keyframe<PointF> nextKeyframe = keyframes.get(i + 1);
        keyframe.endFrame = nextKeyframe.startFrame;
      }
      // A trailing keyframe without a start value is dropped after linking. For example, with
      // three keyframes whose last has no start value, two remain, and the second ends at the
      // removed one's start frame.
      if (len > 0) {
        Keyframe<PointF> lastKeyframe = keyframes.get(len - 1);
        if (lastKeyframe.startValue == null) {
          keyframes.remove(lastKeyframe);
        }
      }
    } else {
      // A non-array value becomes one keyframe holding a static point.
      keyframes.add(new Keyframe<>(JsonValueParser.parsePoint(reader, MaskUtils.scale())));
    }

    return new KeyframeProvider(keyframes);
  }

  public static AnimatableValue<PointF, PointF> parsePosition(JsonReader reader, AnimationComposition composition) throws IOException {
    KeyframeProvider anim = null;
    FloatKeyframes x = null;
    FloatKeyframes y = null;
    boolean isExpression = false;

    reader.beginObject();
    // Unknown keys are skipped, so field order in the object does not matter.
    while (reader.peek() != JsonToken.END_OBJECT) {
      switch (reader.nextName()) {
        case "k":
          anim = parseKeyframes(reader, composition);
          break;
        case "x":
          // A string here is an expression. It is skipped, and a single warning is added after the
          // loop.
          if (reader.peek() == JsonToken.STRING) {
            isExpression = true;
            reader.skipValue();
          } else {
            x = FloatValueParser.parseFloat(reader, composition, true);
          }
          break;
        case "y":
          if (reader.peek() == JsonToken.STRING) {
            isExpression = true;
            reader.skipValue();
          } else {
            y = FloatValueParser.parseFloat(reader, composition, true);
          }
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    if (isExpression) {
      composition.warnings.add("Lottie doesn't support expressions.");
    }

    // When "k" is present it wins, and any parsed x or y is ignored.
    if (anim != null) {
      return anim;
    }

    // x or y may still be null when its key was absent or held an expression.
    return new SplitPointValue(x, y);
  }

}
