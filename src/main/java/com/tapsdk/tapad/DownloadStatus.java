/*
 * Maps download states to the result codes the coordinator posts, and codes back to states.
 */
package com.tapsdk.tapad;

/**
 * States of a download task. code is the DownloadResult code the coordinator posts for the state
 * (1 start, 2 progress, 3 paused, 4 resumed, 6 done, 7 error, 9 cancelled).
 */
public enum DownloadStatus {
    PENDING(0),
    STARTED(1),
    DOWNLOADING(2),
    PAUSED(3),
    RESUMED(4),
    COMPLETED(6),
    FAILED(7),
    CANCELLED(9);

    public final int code;

    DownloadStatus(int code) {
        this.code = code;
    }

    /** The ordinal of the state a result code stands for, or -1 for a code that is no state. */
    public static int ordinal(int code) {
        // Linear search over the constants: ordinal(6) finds COMPLETED and returns 5, ordinal(0)
        // gives PENDING's 0, and codes 5, 8 and 10 match none and give -1.
        for (DownloadStatus status : values()) {
            if (status.code == code) {
                return status.ordinal();
            }
        }
        return -1;
    }
}
