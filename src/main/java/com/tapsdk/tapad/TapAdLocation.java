/*
 * An immutable latitude and longitude pair, both fixed by the constructor.
 */
package com.tapsdk.tapad;

/**
 * A location in degrees.
 */
public class TapAdLocation {
    public final double latitude;
    public final double longitude;

    public TapAdLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
