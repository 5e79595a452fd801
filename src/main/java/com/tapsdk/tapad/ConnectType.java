/*
 * Maps network connection kinds to fixed protobuf enum numbers, with UNRECOGNIZED carrying -1 as a
 * placeholder value.
 */
package com.tapsdk.tapad;

public enum ConnectType implements com.google.protobuf.Internal.EnumLite {
    ConnectType_unknown(0),
    ConnectType_ethernet(1),
    ConnectType_wifi(2),
    ConnectType_mobile(3),
    ConnectType_2G(4),
    ConnectType_3G(5),
    ConnectType_4G(6),
    ConnectType_5G(7),
    UNRECOGNIZED(-1),
    ;

    public final int number;

    ConnectType(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no number to report, so asking for one throws instead of returning -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }
}
