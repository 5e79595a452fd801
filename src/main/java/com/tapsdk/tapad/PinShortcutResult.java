/*
 * Immutable outcome of a shortcut pin request: id, status, failure type, dynamic flag and label.
 * The constructor requires a non-null id, and isSuccessful treats both SUCCESS and ALREADY_PINNED
 * as success.
 */
package com.tapsdk.tapad;

import java.util.Objects;

public final class PinShortcutResult {
    public final FailureType info;
    public final boolean isDynamic;
    public final String label;
    public final PinShortcutStatus result;
    public final String shortcutId;

    public PinShortcutResult(String shortcutId, PinShortcutStatus result, FailureType failureType, boolean isDynamic, String label) {
        this.shortcutId = Objects.requireNonNull(shortcutId, "Shortcut id must not be null.");
        this.result = result;
        this.info = failureType;
        this.isDynamic = isDynamic;
        this.label = label;
    }

    public final boolean isSuccessful() {
        return result == PinShortcutStatus.SUCCESS || result == PinShortcutStatus.ALREADY_PINNED;
    }
}
