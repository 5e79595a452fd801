/*
 * refresh posts a one-shot LocationRequestTask to the main thread, and its callback writes
 * location and timestamp, which other threads read through the volatile fields. The single
 * instance lives in Holder.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.location.Location;

/**
 * The device location sent with bid requests: the last fix (refresh asks for a new one when the
 * media allows location) or the media's own location.
 */
public final class LocationCache {
    /**
     * The instance is created when Holder is first used, and class loading makes that creation
     * happen once.
     */
    public static final class Holder {
        public static final LocationCache INSTANCE = new LocationCache();
    }

    public volatile TapAdLocation location;
    public volatile TapAdLocation fallbackLocation;
    public volatile long timestamp;

    /** Asks for one fix on the main thread; the result replaces location. */
    public void refresh() {
        // Without an application context, no request is made and the old values stay.
        final Context context = AppContextHolder.context;
        if (context == null) {
            return;
        }
        TaskExecutor.runOnMain(new LocationRequestTask(context, new LocationResultCallback<Location>() {
            @Override
            public void onSuccess(Location fix) {
                // timestamp records when the fix arrived, not when it was asked for.
                location = new TapAdLocation(fix.getLatitude(), fix.getLongitude());
                timestamp = System.currentTimeMillis();
            }

            // On failure, location and timestamp keep their previous values.
            @Override
            public void onFail(Exception error) {
            }
        }));
    }
}
