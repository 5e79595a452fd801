/*
 * Holds one ad's tracking data and callbacks as public fields that the code showing the ad fills
 * in and reads. Its only behaviour, reportClick, passes clickUrls through
 * MonitorUrlUtils.buildUrls for the click type and reports the result with no extra params.
 */
package com.tapsdk.tapad.internal.tracker;

import android.view.View;

import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.MonitorUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking attached to an ad: the exposure tracker that replaces the plain view monitor report
 * when enabled, the click monitor URLs, and the callbacks of the screen that shows the ad (its
 * click handler, and what runs on a valid view and on exposure).
 */
public class TapADTrackerObject {
    public ExposureTrackerObject exposureTracker;
    public final List<String> clickUrls = new ArrayList<>();
    public View.OnClickListener clickCallback;
    public Runnable validViewCallback;
    public Runnable onExposed;

    /** Fires the click monitor URLs for a click of this type (0 the ad, 3 a passive click...). */
    public void reportClick(int clickType) {
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(clickType, clickUrls), null, null);
    }
}
