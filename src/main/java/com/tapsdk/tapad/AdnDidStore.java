/*
 * Lazily created singleton that stores one string under "adn_did" in the "tapad_adn_device"
 * SharedPreferences file. getInstance keeps the application context. Without a context, reads
 * return the default and writes are dropped.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * The device id the ad server issues (adn_did), kept across runs and sent back with each request.
 */
public final class AdnDidStore {
    private static volatile AdnDidStore instance;

    public final Context context;

    private AdnDidStore(Context context) {
        this.context = context;
    }

    public static AdnDidStore getInstance(Context context) {
        // Double-checked under the class lock. An instance made with a null context is replaced
        // once a context is given, so early calls with null do not disable the store for good.
        if (instance == null || (instance.context == null && context != null)) {
            synchronized (AdnDidStore.class) {
                if (instance == null || (instance.context == null && context != null)) {
                    // Keeps the application context, not the caller's context, so the singleton
                    // holds no activity.
                    instance = new AdnDidStore(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** "" until the server issued one. */
    public String getAdnDid() {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("tapad_adn_device", Context.MODE_PRIVATE).getString("adn_did", "");
    }

    public void setAdnDid(String adnDid) {
        if (context != null) {
            // apply writes asynchronously; reads see the new value at once, but it reaches disk
            // later.
            context.getSharedPreferences("tapad_adn_device", Context.MODE_PRIVATE).edit().putString("adn_did", adnDid).apply();
        }
    }
}
