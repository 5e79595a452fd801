/*
 * A lazily created singleton. get builds the instance with double-checked locking on the class and
 * stores the application context of the latest non-null context passed in. getDeviceId reads the
 * secure setting through that context or the holder's.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id, the id the SDK reports itself under.
 */
public final class DeviceIdProvider {
    public static volatile DeviceIdProvider instance;

    private volatile Context context;

    public static DeviceIdProvider get(Context context) {
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider();
                }
            }
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public String getDeviceId() {
        // Falls back to AppContextHolder's context when no get call has supplied one yet.
        return getDeviceId(context != null ? context : AppContextHolder.context);
    }

    /** "" without a context or an id. */
    public String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
