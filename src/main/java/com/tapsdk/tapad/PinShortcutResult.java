package com.tapsdk.tapad;

import java.util.Objects;

/**
 * Outcome of a pin-shortcut request. The shortcut id is required, while the other fields may be
 * null.
 */
public final class PinShortcutResult {
    public final FailureType info;
    public final boolean isDynamic;
    public final String label;
    public final PinShortcutStatus result;
    public final String shortcutId;

    public PinShortcutResult(String str, PinShortcutStatus pinShortcutResult2, FailureType failureType, boolean z, String str2) {
        this.shortcutId = Objects.requireNonNull(str, "Shortcut id must not be null.");
        this.result = pinShortcutResult2;
        this.info = failureType;
        this.isDynamic = z;
        this.label = str2;
    }

    /**
     * ALREADY_PINNED counts as success as well as SUCCESS. A null result is not successful.
     */
    public final boolean isSuccessful() {
        PinShortcutStatus pinShortcutResult2 = this.result;
        return pinShortcutResult2 == PinShortcutStatus.SUCCESS || pinShortcutResult2 == PinShortcutStatus.ALREADY_PINNED;
    }
}
