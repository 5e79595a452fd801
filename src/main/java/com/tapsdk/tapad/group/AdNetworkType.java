/*
 * Maps the mediation's network numbers to enum constants and their tags.
 */
package com.tapsdk.tapad.group;

/**
 * The ad networks of the mediation. The values are the mediation server's network type numbers;
 * the names are the adapters' tags (Tap&lt;name&gt;ManagerHolder) and the bidder names of win and
 * loss notices.
 */
public enum AdNetworkType {
    AD_UNKOWN(0, "Unknown"),
    AD_TAP(1, "TapADN"),
    AD_TT(2, "CSJ"),
    AD_GDT(3, "GDT"),
    AD_IQY(4, "IQY"),
    AD_BD(5, "BD");

    private final int value;
    private final String name;

    AdNetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the tag, not the constant's name(): AD_TT gives "CSJ" here but "AD_TT" from name().
     */
    public String getName() {
        return name;
    }

    /**
     * Linear search over the constants. A number with no match, such as 9, yields AD_UNKOWN rather
     * than null.
     */
    public static AdNetworkType getAdNetworkForValue(int value) {
        for (AdNetworkType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AD_UNKOWN;
    }
}
