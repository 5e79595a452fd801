/*
 * Maps the device kinds of bid and config requests to protobuf wire numbers and back; UNRECOGNIZED
 * stands for any number no constant carries.
 */
package com.tapsdk.tapad;

/** Device kind of the bid and config requests. */
public enum DeviceType implements com.google.protobuf.Internal.EnumLite {
    DeviceType_unknown(0),
    DeviceType_mobile(1),
    DeviceType_pad(2),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    DeviceType(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no wire number of its own, so callers must check for it before writing
        // a value.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /** The constant for a wire number; UNRECOGNIZED for one this version does not know. */
    public static DeviceType forNumber(int number) {
        for (DeviceType value : values()) {
            // Lookup scans all constants. forNumber(2) gives DeviceType_pad and forNumber(7) gives
            // UNRECOGNIZED. The -1 of UNRECOGNIZED is skipped, so it is never matched by number.
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
