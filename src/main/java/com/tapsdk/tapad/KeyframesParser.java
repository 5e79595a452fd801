/*
 * parse turns one animatable property into a list of keyframes through the given value parser,
 * then links each keyframe's end frame to the next keyframe's start frame. The reader must sit at
 * the property object or at an expression string, and it is left just past that value.
 */
package com.tapsdk.tapad;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a property object such as {"a": 1, "k": [keyframes]} or {"a": 0, "k": value}.
 */
public final class KeyframesParser {

    public static <T> ArrayList<Keyframe<T>> parse(float scale, JsonReader reader, AnimationComposition composition,
                                                   ValueParser<T> valueParser) throws IOException {
        ArrayList<Keyframe<T>> keyframes = new ArrayList<>();
        // An expression string stands in place of the object; it is skipped and an empty list
        // comes back.
        if (reader.peek() == JsonToken.STRING) {
            composition.warnings.add("Lottie doesn't support expressions.");
            reader.skipValue();
            return keyframes;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            if (!"k".equals(reader.nextName())) {
                reader.skipValue();
            } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                // A first element that is a number means the whole array is one static value.
                // parseKeyframe reads it from the open array, and whatever it leaves is skipped so
                // that endArray can close the array.
                if (reader.peek() == JsonToken.NUMBER) {
                    // A static value given as an array of numbers.
                    keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, false));
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                } else {
                    // Otherwise each element is one animated keyframe object.
                    while (reader.hasNext()) {
                        keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, true));
                    }
                }
                reader.endArray();
            } else {
                // A bare number or object under "k" is a single static keyframe.
                keyframes.add(KeyframeParser.parseKeyframe(reader, composition, scale, valueParser, false));
            }
        }
        reader.endObject();
        // Each keyframe ends where the next starts; a last keyframe with no value only marks that end.
        for (int i = 0; i < keyframes.size() - 1; i++) {
            keyframes.get(i).endFrame = keyframes.get(i + 1).startFrame;
        }
        // For example, keyframes starting at 0, 10 and 20, the last with no value, give spans 0 to
        // 10 and 10 to 20, and the third is dropped. A lone keyframe is always kept.
        if (keyframes.size() > 1 && keyframes.get(keyframes.size() - 1).startValue == null) {
            keyframes.remove(keyframes.size() - 1);
        }
        return keyframes;
    }
}
