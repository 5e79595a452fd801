/*
 * Reports the freshest last-known location across all enabled providers through the callback,
 * synchronously on the calling thread. It never requests a new fix from the providers.
 */
package com.tapsdk.tapad.group.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.tapsdk.tapad.group.LocationCallback;

/**
 * The device's last known location, when the app may read it.
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    public static void getLocation(Context context, LocationCallback callback) {
        try {
            // Either coarse or fine permission is enough; the call fails here only when both are
            // denied.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                callback.onFail(new SecurityException("no location permission"));
                return;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Keeps the newest fix by time. A GPS fix at 1000 ms and a network fix at 1500 ms
                // yield the network one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                callback.onFail(new IllegalStateException("no known location"));
            } else {
                callback.onSuccess(best);
            }
        } catch (Exception e) {
            // Any exception, such as a null LocationManager or a SecurityException from a
            // provider, ends in onFail.
            callback.onFail(e);
        }
    }
}
