package com.tapsdk.tapad.internal.tracker;

/**
 * Tracking attached to an ad by its answer: the exposure tracker that replaces the plain view
 * monitor report when enabled.
 */
public class TapADTrackerObject {
    public ExposureTrackerObject exposureTracker;
}
