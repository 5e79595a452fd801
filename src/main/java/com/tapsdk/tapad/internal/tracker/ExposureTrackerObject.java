package com.tapsdk.tapad.internal.tracker;

/**
 * Exposure tracking of an ad; when enabled it replaces the plain view monitor report.
 */
public class ExposureTrackerObject {
    public boolean enabled;
}
