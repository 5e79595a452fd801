/*
 * Maps an ad material's wire number to a constant and back, in the protobuf EnumLite style;
 * UNRECOGNIZED covers any number that is not listed.
 */
package com.tapsdk.tapad;

/** Kind of an ad's material; the constants are in number order, so values()[number] finds one. */
public enum MaterialType implements com.google.protobuf.Internal.EnumLite {
    MaterialType_unknown(0),
    MaterialType_image(1),
    MaterialType_video(2),
    MaterialType_html(3),
    MaterialType_reserved(4),
    MaterialType_playable(5),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    MaterialType(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // Asking UNRECOGNIZED for its number throws, so its -1 never leaves the enum through
        // getNumber.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /** The constant for a wire number; UNRECOGNIZED for one this version does not know. */
    public static MaterialType forNumber(int number) {
        // A linear scan: forNumber(5) gives MaterialType_playable, while forNumber(9) and
        // forNumber(-1) both give UNRECOGNIZED, because that constant is skipped.
        for (MaterialType value : values()) {
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
