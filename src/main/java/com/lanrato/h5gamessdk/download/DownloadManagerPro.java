/*
 * Wraps the system DownloadManager to look up one download by id and return its progress and
 * status as ints. getStatusById runs the full query and keeps only the status.
 */
package com.lanrato.h5gamessdk.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the state of a download from the system's DownloadManager.
 */
public class DownloadManagerPro {
    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /** The DownloadManager.STATUS_* of the download, 0 when there is no such download (removed). */
    public int getStatusById(long downloadId) {
        // Every DownloadManager.STATUS_* value is non-zero, so 0 here means the id was not found.
        return getBytesAndStatus(downloadId)[2];
    }

    /** {bytes downloaded, total bytes, status}; 0 each when there is no such download. */
    public int[] getBytesAndStatus(long downloadId) {
        int[] result = {0, 0, 0};
        Cursor c = null;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // moveToFirst is false for an unknown id, which leaves the result at {0, 0, 0}.
            if (c != null && c.moveToFirst()) {
                result[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
