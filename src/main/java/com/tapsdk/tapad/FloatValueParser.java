/*
 * Parses keyframed numbers from JSON through KeyframesParser, giving it a converter that
 * multiplies each parsed value by a scale.
 */
package com.tapsdk.tapad;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads animatable numbers; a length (isDp) is scaled from dp to pixels.
 */
public final class FloatValueParser {

    public static FloatKeyframes parseFloat(JsonReader reader, AnimationComposition composition, boolean isDp) throws IOException {
        // For a length the scale is MaskUtils.scale(), otherwise 1, and each value is multiplied
        // by it before the keyframes hold it.
        return new FloatKeyframes(KeyframesParser.<Float>parse(isDp ? MaskUtils.scale() : 1f, reader, composition,
                (r, scale) -> JsonValueParser.parseFloat(r) * scale));
    }

    public static IntegerPageSourceFactory parseInteger(JsonReader reader, AnimationComposition composition) throws IOException {
        // The scale here is always 1, and the values are rounded, so 49.5 becomes 50.
        return new IntegerPageSourceFactory(KeyframesParser.<Integer>parse(1f, reader, composition,
                (r, scale) -> Math.round(JsonValueParser.parseFloat(r) * scale)));
    }
}
