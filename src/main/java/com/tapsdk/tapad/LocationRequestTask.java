/*
 * Runnable that starts location updates through the LocationManager cached in DeviceInfoUtils.
 * Fixes are delivered to the shared DeviceInfoUtils.locationListener, not directly to the
 * callback. The callback is called here only on failure.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class LocationRequestTask implements Runnable {
    public final Context context;
    public final LocationResultCallback<Location> callback;

    public LocationRequestTask(Context context, LocationResultCallback<Location> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Fills the shared static manager on first use; later tasks reuse it.
            if (DeviceInfoUtils.locationManager == null) {
                DeviceInfoUtils.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (DeviceInfoUtils.locationManager == null) {
                callback.onFail(new RuntimeException("request location service fail"));
                return;
            }
            // Stored as a weak reference, so the shared listener does not keep the callback alive.
            DeviceInfoUtils.locationCallback = new WeakReference<>(callback);
            boolean isGPS = false;
            boolean isNetWork = false;
            // GPS is used only with fine-location permission and an enabled GPS provider. Zero
            // minimum time and distance ask for every fix, delivered on the main looper.
            if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && DeviceInfoUtils.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                isGPS = true;
                DeviceInfoUtils.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, DeviceInfoUtils.locationListener, Looper.getMainLooper());
            }
            // The network provider also needs connectivity and coarse-location permission.
            if (DeviceInfoUtils.isNetworkAvailable(context) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && DeviceInfoUtils.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                isNetWork = true;
                DeviceInfoUtils.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, DeviceInfoUtils.locationListener, Looper.getMainLooper());
            }
            // Fails only when neither provider was registered; one working provider is enough.
            if (!isGPS && !isNetWork) {
                callback.onFail(new RuntimeException("no valid provider"));
            }
        } catch (Exception e) {
            e.getMessage();
            callback.onFail(e);
        }
    }
}
