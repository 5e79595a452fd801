/*
 * Wire values of the click trigger style. UNRECOGNIZED, numbered -1, is the constant for a number
 * this code does not list.
 */
package com.tapsdk.tapad;

/** How an ad's click is triggered: by touching its hot area, by shaking, or both. */
public enum TriggerStyle implements com.google.protobuf.Internal.EnumLite {
    TriggerStyle_unknown(0),
    TriggerStyle_hot_area(1),
    TriggerStyle_shake(2),
    TriggerStyle_hot_area_and_shake(3),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    TriggerStyle(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED holds -1 only as a marker, so asking for its number throws instead of
        // returning -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /** The constant for a wire number; UNRECOGNIZED for one this version does not know. */
    public static TriggerStyle forNumber(int number) {
        for (TriggerStyle value : values()) {
            // Skipping UNRECOGNIZED means forNumber(-1) is not a match; it falls through to the
            // return below. forNumber(2) gives TriggerStyle_shake and forNumber(7) gives
            // UNRECOGNIZED.
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
