/*
 * Reads a transform object from a JsonReader into a TransformModel, dispatching each key to the
 * matching keyframe parser and skipping unknown keys. Anchor, scale and opacity get default values
 * when absent, while position, rotation and the start and end opacities stay null. The reader may
 * be positioned either before the object's opening brace or already inside it.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public final class TransformParser {
    public static TransformModel parse(JsonReader jsonReader, AnimationComposition composition) throws IOException {
        FloatKeyframes rotationValue;
        KeyframeProvider keyframeProvider = null;
        ScaleKeyframeAnimation scaleKeyframeAnimation = null;
        IntegerPageSourceFactory opacity = null;
        AnimatableValue<PointF, PointF> animatableValue = null;
        FloatKeyframes rotation = null;
        FloatKeyframes startOpacity = null;
        FloatKeyframes endOpacity = null;
        // The begin and end of the object are consumed only when the opening brace is present
        // here, so callers that already opened the object keep ownership of closing it.
        boolean isObject = jsonReader.peek() == JsonToken.BEGIN_OBJECT;
        if (isObject) {
            jsonReader.beginObject();
        }
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            nextName.getClass();
            switch (nextName) {
                case "eo":
                    endOpacity = FloatValueParser.parseFloat(jsonReader, composition, false);
                    break;
                case "so":
                    startOpacity = FloatValueParser.parseFloat(jsonReader, composition, false);
                    break;
                case "o":
                    opacity = FloatValueParser.parseInteger(jsonReader, composition);
                    break;
                case "r":
                    rotation = FloatValueParser.parseFloat(jsonReader, composition, false);
                    break;
                // Records a warning and then parses the value as ordinary rotation; when both "r"
                // and "rz" appear, whichever comes later wins.
                case "rz":
                    composition.warnings.add("Lottie doesn't support 3D layers.");
                    rotation = FloatValueParser.parseFloat(jsonReader, composition, false);
                    break;
                // Only the "k" entry of the nested object is read as anchor keyframes; other
                // entries are skipped, and endObject keeps the reader in step for the next key.
                case "a":
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        if (jsonReader.nextName().equals("k")) {
                            keyframeProvider = KeyframeParser2.parseKeyframes(jsonReader, composition);
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                    break;
                case "s":
                    scaleKeyframeAnimation = new ScaleKeyframeAnimation(KeyframesParser.parse(1.0f, jsonReader, composition, ScaleValueParser.INSTANCE));
                    break;
                case "p":
                    animatableValue = KeyframeParser2.parsePosition(jsonReader, composition);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        if (isObject) {
            jsonReader.endObject();
        }
        // A missing anchor uses an empty KeyframeProvider, a missing scale a constant 1 by 1, and
        // a missing opacity a default IntegerPageSourceFactory.
        if (keyframeProvider == null) {
            keyframeProvider = new KeyframeProvider();
        }
        if (scaleKeyframeAnimation == null) {
            scaleKeyframeAnimation = new ScaleKeyframeAnimation(new DimensionPair(1.0f, 1.0f));
        }
        // Both branches pass rotation through unchanged; only opacity receives a default.
        if (opacity == null) {
            rotationValue = rotation;
            opacity = new IntegerPageSourceFactory();
        } else {
            rotationValue = rotation;
        }
        return new TransformModel(keyframeProvider, animatableValue, scaleKeyframeAnimation, rotationValue, opacity, startOpacity, endOpacity);
    }
}
