/*
 * Only d() consults the level: it writes to Android's log under the tag TapAD while level is DEBUG
 * and drops the message at INFO.
 */
package com.tapsdk.tapad.log;

import android.util.Log;

/**
 * The SDK's log switch: DEBUG also logs debug messages, INFO only informational ones.
 */
public final class TapADLogger {
    public enum Level {
        DEBUG,
        INFO
    }

    public static volatile Level level = Level.INFO;

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void d(String message) {
        if (level == Level.DEBUG) {
            Log.d("TapAD", message);
        }
    }
}
