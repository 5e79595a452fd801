/*
 * A plain, mutable coordinate pair with no range checks. A controller's getDirichletAdLocation
 * hands it out.
 */
package com.tapsdk.tapad.group;

/**
 * A location the app supplies instead of the device's.
 */
public class DirichletAdLocation {
    public double latitude;
    public double longitude;

    public DirichletAdLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
