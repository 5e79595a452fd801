/*
 * Loads the last OAID values from the "tapad_oaid" preferences into static fields when an instance
 * is built, and offers Storage to write new values and errors back. The static fields are shared
 * by every instance.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ids the OAID readers found, kept across runs: cachedId from the vendor or Google reader
 * ("td_c7a3"), oaid from the MSA service ("td_c7a2"); the last read error is kept too.
 */
public final class OaidCache {
    public static volatile String cachedId;
    public static volatile String oaid;

    public final Storage storage;

    OaidCache(Context context) {
        this.storage = new Storage(context.getSharedPreferences("tapad_oaid", Context.MODE_PRIVATE));
        // Only empty static fields are loaded, so a value already set in memory is never replaced
        // by the stored one.
        if (cachedId == null) {
            cachedId = storage.prefs.getString("td_c7a3", null);
        }
        if (oaid == null) {
            oaid = storage.prefs.getString("td_c7a2", null);
        }
    }

    public static final class Storage {
        final SharedPreferences prefs;

        Storage(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * apply writes in the background, so the caller does not wait for the disk.
         */
        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void reportError(String message) {
            // A null message is stored as the text "null", and each error overwrites the last one.
            prefs.edit().putString("last_error", String.valueOf(message)).apply();
        }
    }
}
