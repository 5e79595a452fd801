/*
 * Gives the app one random identifier. It is stored in its own preference file on first use and
 * read back afterwards, so it stays the same until app data is cleared. The singleton caches it,
 * so the file is read at most once per process.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device UUID made once and kept in the app's preferences.
 */
public class DeviceUUIDFactory {
    private static final String PREFS_FILE = "sq_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * volatile so the double-checked locking publishes a fully built instance.
     */
    private static volatile DeviceUUIDFactory instance;
    private final String uuid;

    private DeviceUUIDFactory(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // Only a missing key triggers generation; a stored value is kept as it is.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the value is already in memory, so later reads
            // in this process see it.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        uuid = id;
    }

    public static DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (instance == null) {
                    instance = new DeviceUUIDFactory(context);
                }
            }
        }
        return instance;
    }

    public String getDeviceUUID() {
        return uuid;
    }
}
