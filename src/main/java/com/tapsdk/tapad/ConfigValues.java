/*
 * Wraps a map of checked config pairs with two flags: complete, which is false when a check
 * failed, and enabled, which only the DISABLED instance sets to false, since the public
 * constructor always passes true.
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The checked key/value pairs of a dynamic-param config. complete is false when a check failed;
 * a disabled set turns the whole experiment result off.
 */
public final class ConfigValues {
    public static final ConfigValues EMPTY = new ConfigValues(Collections.<String, String>emptyMap(), true);
    /**
     * DEFAULT is the very same object as EMPTY, so identity comparisons treat the two as one.
     */
    public static final ConfigValues DEFAULT = EMPTY;
    public static final ConfigValues INVALID = new ConfigValues(Collections.<String, String>emptyMap(), false);
    public static final ConfigValues DISABLED = new ConfigValues(Collections.<String, String>emptyMap(), true, false);

    public final Map<String, String> values;
    public final boolean complete;
    public final boolean enabled;

    public ConfigValues(Map<String, String> values, boolean complete) {
        this(values, complete, true);
    }

    private ConfigValues(Map<String, String> values, boolean complete, boolean enabled) {
        this.values = values;
        this.complete = complete;
        this.enabled = enabled;
    }

    /** UTF-8 length in bytes; null counts 0. */
    public static int measureSize(String value) {
        // Counts encoded bytes, not chars: é measures 2 and an emoji measures 4.
        return value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
    }
}
