/*
 * Protobuf-style enum for the device's personalised-ads setting, mapping each constant to its wire
 * number and back.
 */
package com.tapsdk.tapad;

/** Personalised-ads mode of the bid request's device. */
public enum AdModel implements com.google.protobuf.Internal.EnumLite {
    ADmodel_default(0),
    ADModel_intelligence_advertisement_Off(1),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    AdModel(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED holds -1 only as a marker, so asking for its number is an error.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /** The constant for a wire number; UNRECOGNIZED for one this version does not know. */
    public static AdModel forNumber(int number) {
        for (AdModel value : values()) {
            // Because UNRECOGNIZED is skipped, forNumber(-1) and forNumber(5) alike return
            // UNRECOGNIZED.
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
