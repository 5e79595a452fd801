/*
 * Tracks one ad's download state, task and progress, and sums its running time over spans opened
 * by setting startTime and closed by release.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * One ad's download in AdDownloadManager's pool: its state, its task, the last progress percent
 * (attempt) and the timing of the download.
 */
public final class DownloadEntry {
    public final AdFormat type;
    public final AdInfo info;
    public final String key;
    public AdDownloadManager.DownloadState state = AdDownloadManager.DownloadState.IDLE;
    public ApkDownloadTask task;
    public int attempt;
    public long startTime = -1;
    public long durationMillis;

    public DownloadEntry(AdFormat type, AdInfo info, String key) {
        this.type = type;
        this.info = info;
        this.key = key;
    }

    /**
     * Ends a running span: its time is added to durationMillis.
     */
    public final void release() {
        // A startTime of -1 marks that no span is open, so a second release adds nothing. With
        // startTime 1000 and the clock at 4000, durationMillis grows by 3000.
        if (startTime >= 0) {
            durationMillis += android.os.SystemClock.elapsedRealtime() - startTime;
            startTime = -1;
        }
    }
}
