/*
 * Parses a two-number scale, given in percent, from JSON into a DimensionPair, multiplied by the
 * caller's scale factor.
 */
package com.tapsdk.tapad;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads a scale given in percent, [100, 100] being (1, 1).
 */
public final class ScaleValueParser implements ValueParser<DimensionPair> {
    public static final ScaleValueParser INSTANCE = new ScaleValueParser();

    @Override
    public DimensionPair parse(JsonReader reader, float scale) throws IOException {
        // Inside a static value's array the numbers come directly and the array is closed by the
        // caller.
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        float sx = (float) reader.nextDouble();
        float sy = (float) reader.nextDouble();
        // Numbers after the first two are skipped, so the reader ends at the array's close.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (isArray) {
            reader.endArray();
        }
        // For example, [50, 200] with scale 2 gives (1, 4).
        return new DimensionPair(sx / 100f * scale, sy / 100f * scale);
    }
}
