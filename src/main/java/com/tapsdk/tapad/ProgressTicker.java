/*
 * Handles the byte counts reported by a block and updates the shared DownloadTask. It adds them to
 * the task's atomic counter. At most every 200 ms it recomputes the average speed and notifies the
 * listener, and at most every 3 s it saves a breakpoint.
 */
package com.tapsdk.tapad;

public final class ProgressTicker implements BlockTask.ByteCountListener {
    public final DownloadTask task;

    public ProgressTicker(DownloadTask downloadTask) {
        this.task = downloadTask;
    }

    @Override
    public final void onBytesRead(long accumulated) {
        this.task.downloadedBytes.addAndGet(accumulated);
        long currentTime = System.currentTimeMillis();
        // pausedTotal holds the last notify time here, so a call 150 ms after it only adds the
        // bytes.
        if (currentTime - this.task.pausedTotal >= 200L) {
            this.task.pausedTotal = currentTime;
            long totalMs = currentTime - this.task.startTime;
            // Skips the division when called in the same millisecond as startTime.
            if (totalMs > 0) {
                // bytes per second since the download started
                this.task.lastNotifyTime = (this.task.downloadedBytes.get() - this.task.initialBytes) * 1000L / totalMs;
            }
            if (this.task.listener != null) {
                this.task.listener.onProgress(this.task.getProgress(), this.task.downloadedBytes.get(), this.task.totalBytes, this.task.lastNotifyTime);
            }
        }
        if (currentTime - this.task.pausedAt >= 3000L) {
            this.task.pausedAt = currentTime;
            this.task.saveBreakpoint();
        }
    }
}
