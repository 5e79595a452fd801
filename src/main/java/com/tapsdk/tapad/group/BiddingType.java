/*
 * Two-valued enum keyed by the server's bidding number.
 */
package com.tapsdk.tapad.group;

/**
 * How a code bit takes part in a load: WATERFALL at the price the server configured, RTB (real-time
 * bidding, within the space's bidding timeout) at the price the network itself offers.
 */
public enum BiddingType {
    WATERFALL(0),
    RTB(1);

    private final int value;

    BiddingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BiddingType getBiddingTypeForValue(int value) {
        // Only 0 maps to WATERFALL; every other number, such as 2 or -1, is treated as RTB.
        return value == WATERFALL.value ? WATERFALL : RTB;
    }
}
