/*
 * A protobuf enum that maps wire numbers to constants: getNumber returns a constant's number, and
 * forNumber maps a number back by scanning values().
 */
package com.tapsdk.tapad;

/** What a click on the ad does: 1 downloads the app, 2 opens the landing page, 3 opens a deep link. */
public enum InteractionTypeEnum implements com.google.protobuf.Internal.EnumLite {
    InteractionType_unknown(0),
    InteractionType_appDownload(1),
    InteractionType_landingPage(2),
    InteractionType_deepLink(3),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    InteractionTypeEnum(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no wire number, so asking for one throws IllegalArgumentException.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /** The constant for a wire number; UNRECOGNIZED for one this version does not know. */
    public static InteractionTypeEnum forNumber(int number) {
        for (InteractionTypeEnum value : values()) {
            // forNumber(2) gives InteractionType_landingPage, while -1 or 7 give UNRECOGNIZED,
            // because that constant is skipped in the scan.
            if (value.number == number && value != UNRECOGNIZED) {
                return value;
            }
        }
        return UNRECOGNIZED;
    }
}
