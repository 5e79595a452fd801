/*
 * Contract for reading one JSON value of type V from a JsonReader, with lengths scaled.
 */
package com.tapsdk.tapad;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads one value at the reader's position; lengths are multiplied by scale.
 */
public interface ValueParser<V> {
    V parse(JsonReader reader, float scale) throws IOException;
}
