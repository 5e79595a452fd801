/*
 * Turns a DownloadResult event code into a switch case index through IntArrayHelper.decrement.
 */
package com.tapsdk.tapad;

/**
 * Event codes of a DownloadResult (1 start, 2 progress, 3 paused, 4 resumed, 5 next URL, 6 done,
 * 7 error, 8 failed, 9 cancelled) as the 0-based cases of a switch.
 */
public final class DownloadEventKind {

    public static int ordinalOf(int code) {
        return IntArrayHelper.decrement(code);
    }
}
