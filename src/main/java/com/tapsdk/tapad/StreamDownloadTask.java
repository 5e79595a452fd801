/*
 * Downloads one file into a part file, then verifies it and renames it to the final file. run()
 * walks the mirror URLs, skipping entries that findValidMirror rejects; downloadUrl makes one
 * attempt through openConnection, which follows redirects, then calls verifyDownload for the size
 * and hash checks; prepareFiles picks the paths and the resume offset. The state, running flag and
 * stream handles are shared with pause() and cancel(): pause sets cancelRequested, cancel sets
 * stopRequested, and both close the live handles so a blocked read ends. Listener callbacks fire
 * on the worker thread, except onCancelled. After a pause, resume() has to succeed before run() is
 * started again.
 */
package com.tapsdk.tapad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runnable that downloads one file, trying the configured URLs in order. One worker at a time runs
 * it; pause(), resume() and cancel() may be called from other threads. State codes are listed
 * above the state field.
 */
public class StreamDownloadTask implements Runnable {

    /**
     * onStart fires once per task, before any data; onProgress at most every 200 ms; a run ends
     * with onSuccess, onComplete (after a pause) or onError; onRetry comes before each switch to
     * another mirror.
     */
    public interface Listener {
        void onStart();
        void onProgress(float progress, long downloadedBytes, long totalBytes, long speed);
        void onSuccess(StreamDownloadTask task, File file);
        void onError(int errorCode, String errorMessage);
        void onCancelled();
        void onComplete(StreamDownloadTask task);
        void onRetry(int currentAttempt, int totalAttempts);
    }

    /**
     * Shared by all instances; each construction takes the next value for tempSuffix.
     */
    public static final AtomicLong COUNTER = new AtomicLong();

    public final HttpConfig config;
    public Listener listener;

    /**
     * Both are null until prepareFiles or prepareTarget sets them.
     */
    public File partFile;
    public File finalFile;

    /**
     * Bytes already in the part file for the current source; prepareFiles sets it from disk, and
     * it becomes the Range offset.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0);
    /**
     * -1 while the size is unknown.
     */
    public volatile long totalBytes = -1;
    /**
     * Index into config.urls; set to the URL count once no mirror is left.
     */
    public final AtomicInteger mirrorIndex;

    /**
     * Baseline for the speed figure, reset at the start of each attempt.
     */
    public long startTime = 0;
    public long startBytes = 0;
    public volatile long speed = 0;

    // 1 idle, 2 downloading, 3 paused, 4 succeeded, 5 failed, 6 cancelled
    public volatile int state = 1;

    /**
     * Volatile so pause() and cancel() on other threads see the handles of the attempt in progress
     * and can close them.
     */
    public volatile HttpURLConnection connection;
    public volatile InputStream inputStream;
    public volatile RandomAccessFile partAccess;
    /**
     * cancelRequested is the pause request and is cleared by resume(); stopRequested is the cancel
     * request and is never cleared, so a cancelled task never runs again.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * Per-instance suffix for non-resumable part files, so two tasks for the same file never share
     * one; the third task created gets ".3".
     */
    public final String tempSuffix = "." + Long.toHexString(COUNTER.incrementAndGet());
    /**
     * Guards running and the state changes made by run(), pause(), resume() and cancel().
     */
    public final Object lock = new Object();
    /**
     * True while a worker is inside run(); a second run() returns at once.
     */
    public boolean running = false;
    public boolean paused = false;
    public boolean pendingPause = false;

    /**
     * Holds the code of the most recent failure from any attempt; run() reports it in onError.
     */
    public volatile int errorCode = 0;
    public volatile String errorMessage = null;

    /**
     * Never reset, so onStart fires only for the first attempt that gets a response, even across
     * mirrors.
     */
    public volatile boolean started = false;

    public StreamDownloadTask(HttpConfig config) { this(config, 0); }

    public StreamDownloadTask(HttpConfig config, int preferredMirrorIndex) {
        this.config = config;
        this.mirrorIndex = new AtomicInteger(Math.max(0, Math.min(0, config.getUrlCount())));
    }

    /* ===================== Public APIs ===================== */

    public int getState() { return state; }

    public long getDownloadedBytes() { return downloadedBytes.get(); }

    public long getTotalBytes() { return totalBytes; }

    /**
     * 0 while the total is unknown; 250 of 1000 bytes gives 0.25.
     */
    public float getProgress() {
        return totalBytes <= 0 ? 0 : (float) downloadedBytes.get() / totalBytes;
    }

    /**
     * Stops the worker without cancelling. State stays 2 until run() exits and records the pause
     * as state 3.
     */
    public final void pause() {
        boolean shouldHardCancel = false;
        synchronized (lock) {
            // Only a running download can be paused; after cancel, or in any other state, this
            // does nothing.
            if (state != 2 || stopRequested.get()) return;
            // downloadUrl's read loop and run()'s mirror loop both test this flag, so the worker
            // stops without trying another mirror and run() then records state 3 and calls
            // onComplete.
            cancelRequested.set(true);
            paused = false;
            shouldHardCancel = true;
        }
        // Handles are closed outside the lock so a read blocked on the worker thread fails at once
        // and the loop can see cancelRequested.
        if (shouldHardCancel) {
            InputStream streamRef = inputStream;
            RandomAccessFile accessRef = partAccess;
            HttpURLConnection connectionRef = connection;
            if (streamRef != null) try { streamRef.close(); } catch (Exception ignored) { }
            if (accessRef != null) try { accessRef.close(); } catch (Exception ignored) { }
            if (connectionRef != null) try { connectionRef.disconnect(); } catch (Exception ignored) { }
        }
    }

    /**
     * Returns true only when no worker is running, state is 3 and pendingPause is clear. State
     * then goes back to 1 so run() can be started again.
     */
    public final boolean resume() {
        synchronized (lock) {
            // Succeeded, failed and cancelled tasks cannot resume.
            if (stopRequested.get() || state == 4 ||
                state == 5 || state == 6) return false;
            this.paused = true;
            // A worker that is still winding down after pause() makes this false; the caller has
            // to try again once run() has exited.
            boolean pausedByUs = !running && state == 3 && !pendingPause;
            if (pausedByUs) {
                this.paused = false;
                cancelRequested.set(false);
                // Without resume support the next run starts over from mirror 0 with an empty part
                // file.
                if (!config.retryEnabled) {
                    mirrorIndex.set(0);
                    // The result is not checked here; a failed clear only leaves errorCode at
                    // 1006.
                    resetPartial();
                }
                this.state = 1;
                return true;
            }
            return false;
        }
    }

    /**
     * Final: once state is 4, 5 or 6 later calls do nothing. onCancelled fires on the caller's
     * thread, not the worker's.
     */
    public final void cancel() {
        boolean shouldCleanup;
        synchronized (lock) {
            if (state == 4 || state == 5 || state == 6) {
                return;
            }
            // Set before the handles close so the worker's loop sees it when its read fails.
            stopRequested.set(true);
            paused = false;
            this.state = 6;
            // Decides who clears the part file: this method only when no worker is running,
            // otherwise run() on exit.
            shouldCleanup = !running;
        }
        InputStream streamRef = inputStream;
        RandomAccessFile accessRef = partAccess;
        HttpURLConnection connectionRef = connection;
        if (streamRef != null) try { streamRef.close(); } catch (Exception ignored) { }
        if (accessRef != null) try { accessRef.close(); } catch (Exception ignored) { }
        if (connectionRef != null) try { connectionRef.disconnect(); } catch (Exception ignored) { }
        // A running worker clears the part file itself when it exits, so only an idle task cleans
        // up here.
        if (shouldCleanup && !config.retryEnabled) {
            deletePartial();
        }
        // Fires even when the worker is still running; run() itself sends no callback for state 6.
        if (listener != null) listener.onCancelled();
    }

    /**
     * Returns true when there is no file. If delete fails, truncating to zero length still counts
     * as cleared.
     */
    public final boolean deletePartial() {
        // A null partFile counts as no file, so this is true before prepareFiles has run.
        if (partFile == null || !partFile.exists() || partFile.delete()) return true;
        try (RandomAccessFile access = new RandomAccessFile(partFile, "rw")) {
            access.setLength(0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Part-file bytes belong to one source, so counters and file are cleared before switching
     * mirrors. Returns false and records 1006 if the file can't be cleared.
     */
    public final boolean resetPartial() {
        // Counters go back to 'unknown' and empty so progress and speed restart for the next
        // source.
        downloadedBytes.set(0);
        totalBytes = -1;
        speed = 0;
        startTime = 0;
        startBytes = 0;
        if (!deletePartial()) {
            errorCode = 1006;
            errorMessage = "Failed to reset partial download before mirror fallback";
            return false;
        }
        return true;
    }

    @Override
    public final void run() {
        // Guards against a second worker and against running after cancel().
        synchronized (lock) {
            if (stopRequested.get() || running) return;
            running = true;
            this.state = 2;
        }

        boolean success = false;
        // Mirrors are the indices 0 to urlCount - 1; an empty list skips the loop and ends as a
        // failure.
        int urlCount = config.urls.size();
        // The part file is deleted on exit unless a branch below keeps it.
        boolean deletePartialAfterExit = true;
        boolean notifyComplete = false;
        boolean notifySuccess = false;
        boolean notifyError = false;

        while (!success && mirrorIndex.get() < urlCount &&
                !stopRequested.get() && !cancelRequested.get()) {
            int currentMirrorIndex = mirrorIndex.get();
            // May jump past rejected mirrors; urlCount means none is left.
            int mirrorToTry = findValidMirror(currentMirrorIndex, urlCount);
            // Skipping to another mirror invalidates any partial bytes from the previous one.
            if (mirrorToTry != currentMirrorIndex) {
                mirrorIndex.set(mirrorToTry);
                // A part file that cannot be cleared stops all further mirrors, and the run ends
                // as a failure carrying 1006.
                if (!resetPartial()) {
                    mirrorIndex.set(urlCount);
                    break;
                }
            }
            if (mirrorToTry >= urlCount) {
                break;
            }
            mirrorIndex.set(mirrorToTry);

            String urlString = mirrorToTry < config.urls.size() ? config.urls.get(mirrorToTry) : null;
            try {
                // downloadUrl catches its own errors; this catch only guards against anything it
                // lets through.
                success = downloadUrl(urlString);
            } catch (Exception ignored) {
            }

            // After an explicit stop or pause the next mirror is not tried.
            if (success || stopRequested.get() || cancelRequested.get()) {
                break;
            }

            // The next candidate after the mirror that just failed; a rejected or missing one ends
            // the loop.
            int nextMirror = findValidMirror(mirrorToTry + 1, urlCount);
            mirrorIndex.set(nextMirror);
            if (nextMirror >= urlCount) {
                break;
            }
            if (!resetPartial()) {
                mirrorIndex.set(urlCount);
                break;
            }
            // currentAttempt is the index of the mirror about to be tried, totalAttempts the URL
            // count.
            if (listener != null) listener.onRetry(nextMirror, urlCount);
            // Brief gap between mirrors. An interrupt restores the flag and ends the loop.
            try { Thread.sleep(500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }

        // Exit state is decided under the lock. Callbacks and file cleanup run after it is
        // released so listeners can call back in.
        synchronized (lock) {
            running = false;
            // Cancel is checked first and keeps deletePartialAfterExit true, so a cancelled run
            // always removes its part file, whatever config.retryEnabled says.
            if (stopRequested.get()) {
                pendingPause = false;
                state = 6;
            } else if (success) {
                state = 4;
                paused = false;
                cancelRequested.set(false);
                deletePartialAfterExit = false;
                notifySuccess = true;
            } else if (cancelRequested.get()) {
                pendingPause = false;
                state = 3;
                deletePartialAfterExit = false;
                notifyComplete = true;
            } else {
                state = 5;
                // a single resumable source keeps its partial file for a later attempt
                deletePartialAfterExit = urlCount > 1 || !config.retryEnabled;
                notifyError = true;
            }
        }

        if (deletePartialAfterExit) {
            // Also clears the counters, so after a failure or cancel getProgress returns 0.
            resetPartial();
        }

        if (notifySuccess) {
            if (listener != null) listener.onSuccess(this, finalFile);
        } else if (notifyComplete) {
            if (listener != null) listener.onComplete(this);
        } else if (notifyError) {
            // 1099 is the fallback when no attempt recorded a code.
            int code = errorCode != 0 ? errorCode : 1099;
            String message = errorMessage != null ? errorMessage : "All URLs failed";
            if (listener != null) listener.onError(code, message);
        }
    }

    /**
     * Returns urlCount when no index from startIndex on qualifies; a negative start is treated as
     * 0.
     */
    public final int findValidMirror(int startIndex, int urlCount) {
        // first mirror whose entry lies after the current time in seconds
        for (int i = Math.max(0, startIndex); i < urlCount; i++) {
            long nowSec = System.currentTimeMillis() / 1000L;
            long weight = config.getRealWeight(i);
            if (weight > nowSec) {
                return i;
            }
        }
        return urlCount;
    }

    /**
     * One attempt against one URL. Returns false and sets errorCode/errorMessage on failure; it
     * never throws.
     */
    public final boolean downloadUrl(String urlString) {
        boolean success = false;

        try {
            // Runs for every attempt, so the resume offset is read again from the part file each
            // time.
            prepareFiles();
            long existingBytes = downloadedBytes.get();
            // fails early when no URL is given
            urlString.substring(0, Math.min(urlString.length(), 80));

            // Sends a Range header from the current offset; both 206 and 200 replies are handled
            // below.
            connection = openConnection(existingBytes, urlString);

            int responseCode = connection.getResponseCode();

            if (listener != null && !started) {
                started = true;
                listener.onStart();
            }

            // 200 means the server ignored Range and is sending the whole file, so the count
            // restarts at 0.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                downloadedBytes.set(0);
                // getContentLength returns -1 when the length is unknown, which leaves the total
                // unknown.
                totalBytes = connection.getContentLength();
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String contentRange = connection.getHeaderField("Content-Range");
                if (contentRange != null) {
                    // Total comes from "bytes 100-999/1000", giving 1000. A non-numeric total such
                    // as "*" throws and is reported as 1099.
                    int lastSlash = contentRange.lastIndexOf('/');
                    if (lastSlash > 0) {
                        totalBytes = Long.parseLong(contentRange.substring(lastSlash + 1));
                    }
                } else {
                    // Without Content-Range the total is offset plus remaining length, so 400
                    // bytes held and 600 sent gives 1000.
                    totalBytes = existingBytes + connection.getContentLength();
                }
            } else {
                // Any other status, such as 416 or 404, ends this attempt with 1007.
                errorCode = 1007;
                errorMessage = "HTTP error: " + responseCode;
                return false;
            }

            // When the server gives no length, the configured value stands in as the total used
            // for progress.
            if (totalBytes <= 0 && config.cacheDuration > 0) {
                totalBytes = config.cacheDuration;
            }

            InputStream stream = connection.getInputStream();
            // Published so pause() or cancel() can close it to break a blocked read.
            inputStream = stream;
            RandomAccessFile access = new RandomAccessFile(partFile, "rw");
            partAccess = access;

            // A 200 overwrites the part file from byte 0; a 206 appends at the current offset.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                access.setLength(0);
                access.seek(0);
            } else {
                access.seek(downloadedBytes.get());
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            long lastNotifyTime = 0;

            startTime = System.currentTimeMillis();
            startBytes = downloadedBytes.get();

            // When pause() or cancel() closes the stream, read throws and the IOException catch
            // records 1006, but run() sees the flag and reports no error.
            while ((bytesRead = stream.read(buffer)) != -1) {
                // Checked before writing so bytes read after a pause or cancel never reach the
                // file.
                if (stopRequested.get() || cancelRequested.get()) {
                    try { stream.close(); } catch (Exception ignored) { }
                    return false;
                }

                access.write(buffer, 0, bytesRead);
                long newDownloaded = downloadedBytes.addAndGet(bytesRead);
                long now = System.currentTimeMillis();
                // Progress is reported at most every 200 ms. The first chunk always reports
                // because lastNotifyTime starts at 0.
                if (now - lastNotifyTime >= 200) {
                    long elapsed = now - startTime;
                    if (elapsed > 0) {
                        // Bytes per second since this attempt began: 1,048,576 bytes in 2000 ms
                        // gives 524,288.
                        speed = (newDownloaded - startBytes) * 1000L / elapsed;
                    }

                    float progress = totalBytes > 0
                            ? (float) newDownloaded / totalBytes
                            : 0;

                    if (listener != null) {
                        listener.onProgress(progress, newDownloaded, totalBytes, speed);
                    }
                    lastNotifyTime = now;
                }
            }

            // Closed before verification so the file length checked below is final.
            access.close();
            partAccess = null;

            if (!verifyDownload()) {
                return false;
            }

            // Under the lock so a pause or cancel that arrives during verification prevents the
            // rename.
            synchronized (lock) {
                if (stopRequested.get() || cancelRequested.get()) return false;
                // If renaming fails, a copy is tried; if both fail, the result stays false and the
                // part file remains.
                if (partFile.renameTo(finalFile)) {
                    state = 4;
                    success = true;
                } else if (FileUtils.copyFile(partFile, finalFile)) {
                    partFile.delete();
                    state = 4;
                    success = true;
                }
            }

            try { stream.close(); } catch (Exception ignored) { }
            return success;

        } catch (SocketTimeoutException e) {
            errorCode = 1008;
            errorMessage = e.getMessage();
            return false;
        } catch (IOException e) {
            errorCode = 1006;
            errorMessage = e.getMessage();
            return false;
        } catch (Exception e) {
            errorCode = 1099;
            errorMessage = e.getMessage();
            return false;
        } finally {
            try {
                // Fields are cleared so a later pause() or cancel() never closes handles of a
                // finished attempt.
                InputStream stream = inputStream;
                RandomAccessFile access = partAccess;
                inputStream = null;
                partAccess = null;
                connection = null;
                if (stream != null) stream.close();
                if (access != null) access.close();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Follows redirects by hand so each hop gets the same headers and Range, with at most 10 hops.
     */
    public final HttpURLConnection openConnection(long resumeBytes, String urlString) throws IOException {
        URL url = new URL(urlString);
        int redirectCount = 0;

        while (true) {
            HttpURLConnection connection = HttpConnections.open(url);
            // Published on every hop so cancel() can disconnect while redirects are still being
            // followed.
            this.connection = connection;
            // Redirects are handled by hand below so the headers and Range are re-sent on each
            // hop.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            // Uncompressed transfer keeps byte counts and Range offsets equal to bytes on disk.
            connection.setRequestProperty("Accept-Encoding", "identity");

            // Configured headers are added again on every hop; a key with several values gets
            // several header lines.
            if (config.headers != null) {
                for (Map.Entry<String, List<String>> entry : config.headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }

            // Range is always sent, "bytes=0-" when starting fresh; 206 and 200 are both handled
            // by the caller.
            connection.setRequestProperty("Range",
                    resumeBytes > 0 ? "bytes=" + resumeBytes + "-" : "bytes=0-");
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Redirects recognised are 301, 302, 303, 307 and 308; any other code goes back to the
            // caller.
            boolean isRedirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    responseCode == 307 ||
                    responseCode == 308;

            if (!isRedirect) {
                return connection;
            }

            // The redirect body is discarded before the next hop.
            try { connection.getInputStream().close(); } catch (Exception ignored) { }
            // The count goes up before the test, so ten redirects are followed and the eleventh
            // throws.
            if (++redirectCount > 10) throw new ProtocolException("Too many redirects: " + redirectCount);

            String locationHeader = connection.getHeaderField("Location");
            if (locationHeader == null || locationHeader.isEmpty()) {
                throw new IOException("Redirect without Location header");
            }
            locationHeader.substring(0, Math.min(locationHeader.length(), 80));
            // Relative Location values are resolved against the current URL.
            url = new URL(url, locationHeader);
        }
    }

    /**
     * Runs on the finished part file. Any failure empties it so the next attempt starts from zero.
     */
    public final boolean verifyDownload() {
        // maxRetries equal to 1 skips every check.
        if (config.maxRetries == 1) {
            return true;
        }

        // config.cacheDuration serves as the expected byte count here, as in downloadUrl.
        long expectedSize = config.cacheDuration;
        // A non-negative maxRetries requires an expected size; a negative maxRetries with no size
        // skips the size check and goes straight to the hash.
        if (config.maxRetries >= 0 && expectedSize < 0) {
            errorCode = 1004;
            errorMessage = "Missing expected APK size";
            downloadedBytes.set(0);
            totalBytes = -1;
            // Each failed check resets the counters and empties the part file; if that cleanup
            // fails, the code is overwritten with 1006.
            if (!deletePartial()) {
                errorCode = 1006;
                errorMessage = "Failed to remove invalid partial download";
            }
            return false;
        }

        if (expectedSize >= 0) {
            long actualSize = partFile.length();
            long diffLong = Math.abs(actualSize - expectedSize);
            // Tolerance is under 10 bytes: expected 1000 passes at 991 and fails at 990.
            if (diffLong >= 10) {
                errorCode = 1004;
                errorMessage = "APK size verification failed";
                downloadedBytes.set(0);
                totalBytes = -1;
                if (!deletePartial()) {
                    errorCode = 1006;
                    errorMessage = "Failed to remove invalid partial download";
                }
                return false;
            }
        }

        String expectedMd5 = config.channel;
        // The hash check runs only when config.channel holds a non-empty value.
        if (expectedMd5 != null && !expectedMd5.isEmpty()
                && !FileUtils.verifyFileMd5(partFile, expectedMd5)) {
            errorCode = 1005;
            errorMessage = "MD5 verification failed";
            downloadedBytes.set(0);
            totalBytes = -1;
            if (!deletePartial()) {
                errorCode = 1006;
                errorMessage = "Failed to remove invalid partial download";
            }
            return false;
        }

        return true;
    }

    /**
     * Decides where files go and the resume offset. Throws when no directory is known or a
     * non-resumable part file can't be cleared.
     */
    public final void prepareFiles() {
        File dir;
        // A non-empty config.appId is taken as the directory path; otherwise the parent of a part
        // file set earlier, by prepareTarget or a previous call, is reused.
        if (config.appId != null && !config.appId.isEmpty()) {
            dir = new File(config.appId);
        } else {
            dir = partFile != null ? partFile.getParentFile() : null;
            if (dir == null) throw new IllegalStateException("Target directory not set");
        }
        if (!dir.exists()) dir.mkdirs();

        // A non-empty config.sdkVersion is the file name; otherwise the name comes from the first
        // URL.
        String fileName = config.sdkVersion;
        if (fileName == null || fileName.isEmpty()) {
            fileName = FileUtils.fileNameFromUrl(config.getFirstUrl());
        }

        finalFile = new File(dir, fileName);
        // The resumable name is fixed so a later task finds and continues the same part file.
        partFile = new File(dir, config.retryEnabled
                ? NameUtils.concat(fileName, ".tmp")
                : fileName + tempSuffix + ".tmp");

        if (config.retryEnabled && partFile.exists()) {
            // Resume offset equals what is already on disk.
            downloadedBytes.set(partFile.length());
        } else {
            // A fresh start begins from zero, and a part file that cannot be cleared aborts this
            // attempt through the IllegalStateException.
            downloadedBytes.set(0);
            if (!deletePartial()) {
                throw new IllegalStateException("Unable to clear non-resumable partial download");
            }
        }
    }

    /**
     * Same naming as prepareFiles with a caller-given directory. A failed cleanup is recorded as
     * 1006 instead of thrown.
     */
    public final void prepareTarget(File dir) {
        // Unlike prepareFiles it never creates the directory; it only sets partFile, so a later
        // prepareFiles with no appId uses this directory.
        String fileName = config.sdkVersion;
        if (fileName == null || fileName.isEmpty()) {
            fileName = FileUtils.fileNameFromUrl(config.getFirstUrl());
        }

        finalFile = new File(dir, fileName);
        partFile = new File(dir, config.retryEnabled
                ? NameUtils.concat(fileName, ".tmp")
                : fileName + tempSuffix + ".tmp");

        if (config.retryEnabled && partFile.exists()) {
            downloadedBytes.set(partFile.length());
        } else {
            downloadedBytes.set(0);
            if (!deletePartial()) {
                errorCode = 1006;
                errorMessage = "Failed to clear non-resumable partial download";
            }
        }
    }
}
