/*
 * Downloads an ad's APK file. start() removes a cached APK whose version differs, picks an
 * unexpired URL, and checks the network and free space. It then registers a reporter and an event
 * listener, puts the task in the registry, and calls startDownload. startDownload passes an
 * HttpConfig to DownloadCoordinator and arms a 30-second connect watchdog. startPolling swaps that
 * watchdog for a once-per-second check, which cancels the coordinator's task after too many ticks
 * and switches URL. urlIndex, retryCount, urlRetries, running, paused and extendedTimeout are
 * state shared by these callbacks, and every timer is posted to DownloadQueue's single handler.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class ApkDownloadTask {
    /**
     * Supplies the URL list, package name, version name, size and download type that every step
     * below reads.
     */
    public final AdInfo adInfo;

    /**
     * Task creation time in epoch seconds; pickUrl adds small expireTime values to it to get an
     * absolute expiry.
     */
    public final long startTime;
    /**
     * Position in adInfo.appInfo.apkUrls; tryNextUrl increments it and pickUrl moves it forward
     * past expired or null entries.
     */
    public int urlIndex;
    /**
     * One-second ticks counted by checkDownloadTimeout while running is true; resetTimeout sets it
     * back to 0.
     */
    public int retryCount = 0;
    /**
     * Restarts done from the current urlIndex after an extended timeout; capped at 2 and reset
     * whenever tryNextUrl switches URL.
     */
    public int urlRetries = 0;
    public boolean running = false;
    public boolean cancelled = false;
    public boolean paused = false;
    public boolean reportEnabled = false;
    public boolean started = false;
    public boolean resumed = false;
    public boolean keepAlive = false;
    public DownloadEventListener downloadListener;
    public DownloadReporter downloader;
    public Runnable timeoutRunnable;
    public Runnable progressTimeoutRunnable;
    /**
     * Raises the tick limit from 30 to 60 and allows the restarts counted by urlRetries;
     * resetTimeout clears it.
     */
    public boolean extendedTimeout = false;
    public final Context context;
    public String taskId;

    /**
     * Shared by all tasks and filled lazily by getCacheDir; stays null when neither external
     * directory is available.
     */
    public static String cacheDir;

    /**
     * The runnable is kept in a field so resetTimeout can remove the pending check from the
     * handler.
     */
    public final void scheduleTimeoutCheck() {
        timeoutRunnable = this::checkDownloadTimeout;
        DownloadQueue.getInstance().handler.postDelayed(timeoutRunnable, 1000L);
    }

    /**
     * Runs once per second only while running is true. It counts a tick, and below the limit it
     * schedules itself again. Past the limit it tears down the coordinator's task for taskId,
     * stops polling, and then restarts or moves to another URL. When no URL is left, it posts a
     * DownloadResult with code 8.
     */
    private void checkDownloadTimeout() {
        if (!running) {
            return;
        }
        retryCount++;
        // read before resetTimeout() clears the flag
        boolean extended = extendedTimeout;
        // With the 1000 ms interval, 30 ticks is about 30 seconds and 60 ticks about a minute.
        int maxRetries = extended ? 60 : 30;
        if (retryCount > maxRetries) {
            // The task is looked up first among parallel tasks and then among stream tasks, and it
            // is removed from its map so the coordinator no longer tracks it.
            if (taskId != null) {
                DownloadCoordinator coordinator = DownloadCoordinator.getInstance(context);
                DownloadTask parallelTask = coordinator.parallelTasks.remove(taskId);
                if (parallelTask != null) {
                    parallelTask.cancelled.set(true);
                    parallelTask.status = 6;
                    parallelTask.onCancelled();
                    ExecutorService executor = parallelTask.executor;
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                } else {
                    StreamDownloadTask streamTask = coordinator.streamTasks.remove(taskId);
                    if (streamTask != null) {
                        // The stop flag, running and state are written together under the stream
                        // task's lock, so code holding that lock sees them change at once.
                        synchronized (streamTask.lock) {
                            streamTask.stopRequested.set(true);
                            streamTask.running = false;
                            streamTask.state = 6;
                        }
                        // The handles are copied to locals, and each close or disconnect has its
                        // own try, so one failure does not stop the others from being released.
                        InputStream inputStream = streamTask.inputStream;
                        RandomAccessFile outputFile = streamTask.partAccess;
                        HttpURLConnection connection = streamTask.connection;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        if (outputFile != null) {
                            try {
                                outputFile.close();
                            } catch (Exception e) {
                            }
                        }
                        if (connection != null) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Clears running, so no tick runs until polling is started again; extended was read
            // above because this call resets it.
            resetTimeout();
            // With an extended timeout, a restart is made from the current urlIndex while
            // urlRetries is 0 or 1. For example, the third extended timeout on one URL falls
            // through to tryNextUrl.
            if (extended && urlRetries < 2) {
                ApkUrlInfo next = pickUrl();
                if (next != null && !TextUtils.isEmpty(next.url)) {
                    urlRetries++;
                    if (taskId != null) {
                        DownloadResult.DownloadResultBuilder builder = new DownloadResult.DownloadResultBuilder(5, taskId);
                        EventBus.getInstance().post(new DownloadResult(builder));
                    }
                    startDownload(next);
                    return;
                }
            }
            if (!tryNextUrl()) {
                DownloadResult.DownloadResultBuilder builder = new DownloadResult.DownloadResultBuilder(8, taskId)
                        .withError(new RuntimeException("Download timeout"), 0, "Download timeout, no more URLs");
                EventBus.getInstance().post(new DownloadResult(builder));
            }
        } else {
            // Below the limit the check simply repeats one second later.
            scheduleTimeoutCheck();
        }
    }

    /**
     * Once the download has started, the connect watchdog of startDownload gives way to the
     * progress polling.
     */
    public final void startPolling() {
        // Removes the connect watchdog armed by startDownload, so the connection attempt no longer
        // times out once progress polling begins.
        DownloadQueue.getInstance().handler.removeCallbacks(progressTimeoutRunnable);
        scheduleTimeoutCheck();
    }

    /**
     * A paused download is neither polled nor timed out.
     */
    public final void onPaused() {
        paused = true;
        resetTimeout();
    }

    /**
     * Stops the progress polling only; the connect watchdog in progressTimeoutRunnable is left in
     * place.
     */
    public final void resetTimeout() {
        running = false;
        retryCount = 0;
        extendedTimeout = false;
        if (timeoutRunnable != null) {
            DownloadQueue.getInstance().handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Advances urlIndex and lets pickUrl search from there. For example, with three URLs, urlIndex
     * at 0 and URL 1 expired, URL 2 is chosen and urlIndex becomes 2. Returns false when nothing
     * usable remains, and urlIndex stays advanced.
     */
    public final boolean tryNextUrl() {
        urlIndex++;
        ApkUrlInfo next = pickUrl();
        if (next != null && !TextUtils.isEmpty(next.url)) {
            urlRetries = 0;
            if (taskId != null) {
                int total = adInfo.appInfo.apkUrls != null ? adInfo.appInfo.apkUrls.size() : 0;
                DownloadResult.DownloadResultBuilder builder = new DownloadResult.DownloadResultBuilder(5, taskId);
                EventBus.getInstance().post(new DownloadResult(builder));
            }
            startDownload(next);
            return true;
        }
        return false;
    }

    /**
     * Keeps the application context, so the task does not hold on to an activity, and resolves the
     * shared cache directory early.
     */
    public ApkDownloadTask(final Context context, final AdInfo adInfo) {
        this.urlIndex = 0;
        this.startTime = System.currentTimeMillis() / 1000L;
        this.reportEnabled = false;
        this.adInfo = adInfo;
        this.reportEnabled = true;
        this.context = context.getApplicationContext();
        initCacheDir(context);
    }

    /**
     * Returns the first non-null, unexpired URL at or after urlIndex and moves urlIndex to it, or
     * returns null for an empty list. For example, with startTime 1000 and expireTime 600, the URL
     * counts as valid until epoch second 1600.
     */
    public final ApkUrlInfo pickUrl() {
        List<ApkUrlInfo> urls = adInfo.appInfo.apkUrls;
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        for (int i = urlIndex; i < urls.size(); i++) {
            long expiredAt = urls.get(i).expireTime;
            // small values are relative to the task start time
            if (expiredAt < 946656000L) {
                expiredAt = startTime + expiredAt;
            }

            if (urls.get(i) != null && expiredAt > System.currentTimeMillis() / 1000L) {
                urlIndex = i;
                return urls.get(i);
            }
        }
        return null;
    }


    /**
     * Each failed precondition returns silently, with no event posted: no usable URL, no network,
     * unknown size (a negative apkSize), or too little space.
     */
    public final void start() {
        if (adInfo.appInfo.downloadType != 2) {
            // The version is taken from between the first and second underscore of the cached file
            // name. For example, "pkg_1.2_x.apk" gives "1.2", and the file is deleted when that
            // differs from versionName.
            File oldApk = findApkFile(AppContextHolder.context, adInfo.appInfo.packageName);
            if (oldApk != null) {
                String fileName = oldApk.getName();
                int versionStart = fileName.indexOf("_") + 1;
                int versionEnd = fileName.indexOf("_", versionStart);
                if (versionStart < versionEnd) {
                    String localVersion = fileName.substring(versionStart, versionEnd);
                    String remoteVersion = adInfo.appInfo.versionName;
                    if (localVersion.length() > 0 && !localVersion.equals(remoteVersion)) {
                        try {
                            oldApk.delete();
                        } catch (Exception e) {
                            Objects.toString(e.getCause());
                        }
                    }
                }
            }
        }

        ApkUrlInfo urlInfo = pickUrl();
        if (urlInfo == null || TextUtils.isEmpty(urlInfo.url)) return;
        if (!DeviceInfoUtils.isNetworkAvailable(context)) return;

        final Context appContext = context;
        long availableSpace;
        try {
            StatFs statFs = new StatFs(getCacheDir(context));
            // Free space is available blocks times block size; if StatFs fails, the first value
            // from DeviceInfoUtils.getDiskSpace() is used instead.
            availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Throwable e) {
            availableSpace = DeviceInfoUtils.getDiskSpace()[0];
        }

        boolean shouldContinue = false;
        if (adInfo.appInfo.downloadType == 2) {
            shouldContinue = true;
        } else {
            long requiredSpace = adInfo.appInfo.apkSize;
            if (requiredSpace < 0) {
                shouldContinue = false;
            } else if (availableSpace >= requiredSpace) {
                shouldContinue = true;
            } else {
                // When space is short, every cached .apk (not only this package's) is deleted and
                // the space is measured again before deciding.
                deleteApkFiles(appContext);
                try {
                    StatFs statFs = new StatFs(getCacheDir(context));
                    availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                } catch (Throwable e) {
                    availableSpace = DeviceInfoUtils.getDiskSpace()[0];
                }
                shouldContinue = availableSpace >= adInfo.appInfo.apkSize;
            }
        }

        if (!shouldContinue) {
            return;
        }

        taskId = AdKeyUtil.keyOf(adInfo);
        // The null checks keep a repeated start() from registering a second reporter or listener
        // under the same taskId.
        if (reportEnabled && downloader == null) {
            downloader = new DownloadReporter(context, adInfo, taskId);
            downloader.monitor.initNotification();
            EventBus.getInstance().addListener(taskId, downloader);
        }

        if (downloadListener == null) {
            downloadListener = new DownloadEventListener(this);
            EventBus.getInstance().addListener(taskId, downloadListener);
        }

        // The task is registered under taskId before the download starts.
        DownloadTaskRegistry.Holder.INSTANCE.tasks.put(taskId, this);
        startDownload(urlInfo);
    }

    /**
     * Download type 2 accepts any existing file. Otherwise the length must be within 10 bytes of
     * apkSize, so 1005 bytes passes for an apkSize of 1000. The version between the underscores
     * must also match versionName ignoring case, unless versionName is empty.
     */
    public final boolean isFileValid(File file) {
        if (file != null && file.exists()) {
            if (adInfo.appInfo.downloadType == 2) {
                return true;
            } else if (adInfo.appInfo.apkSize < 0L) {
                return false;
            } else if (Math.abs(file.length() - adInfo.appInfo.apkSize) < 10L) {
                String fileName = file.getName();
                String localVersion = null;
                if (!TextUtils.isEmpty(fileName)) {
                    int start = fileName.indexOf("_") + 1;
                    int end = fileName.indexOf("_", start);
                    if (start >= 0 && end > start) {
                        localVersion = fileName.substring(start, end);
                        if (localVersion.isEmpty()) {
                            localVersion = null;
                        }
                    }
                }

                return TextUtils.isEmpty(adInfo.appInfo.versionName) || adInfo.appInfo.versionName.equalsIgnoreCase(localVersion);
            }
        }

        return false;
    }

    /**
     * Builds a configuration with this single URL, a 30 s connect timeout and a per-URL
     * User-Agent, and creates the cache directory if needed. It then starts the download and
     * re-arms the 30 s connect watchdog.
     */
    public final void startDownload(ApkUrlInfo url) {
        String appId = AdKeyUtil.keyOf(adInfo);
        HttpConfig.Builder builder = new HttpConfig.Builder()
                .addUrl(Long.MAX_VALUE, url.url);
        builder.sdkVersion = appId;
        builder.appId = cacheDir;
        builder.connectTimeout = 30000;
        builder.logEnabled = true;
        builder.retryEnabled = true;
        List<String> agents = UserAgentProvider.hostList;
        builder.addHeader("User-Agent", UserAgentProvider.Holder.instance.getUserAgent(url.url));
        HttpConfig config = builder.build();

        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }

        DownloadCoordinator.getInstance(context).start(taskId, config, cacheDirFile);
        paused = false;

        // Removes any earlier watchdog, so only one connect timeout is pending per task.
        if (progressTimeoutRunnable != null) {
            DownloadQueue.getInstance().handler.removeCallbacks(progressTimeoutRunnable);
        }
        progressTimeoutRunnable = this::handleConnectTimeout;
        DownloadQueue.getInstance().handler.postDelayed(progressTimeoutRunnable, 30000L);
    }

    /**
     * Does nothing while paused or before start() has set taskId. Otherwise it cancels the current
     * attempt and tries the next URL, and posts code 8 when none remains.
     */
    private void handleConnectTimeout() {
        if (!paused && taskId != null) {
            DownloadCoordinator.getInstance(context).cancel(taskId);
            if (!tryNextUrl()) {
                DownloadResult.DownloadResultBuilder builder = new DownloadResult.DownloadResultBuilder(8, taskId)
                        .withError(new RuntimeException("Connection timeout"), 0, "Connection timeout, no more URLs");
                EventBus.getInstance().post(new DownloadResult(builder));
            }
        }
    }

    /**
     * The path is the cache directory plus the ad key, with no extension added.
     */
    public static File getTargetFile(Context context, AdInfo adInfo) {
        String fileName = getCacheDir(context) + File.separator + AdKeyUtil.keyOf(adInfo);
        return new File(fileName);
    }

    /**
     * Only names that start with packageName and end in ".apk" match, and a null or empty package
     * name matches nothing. When several files match, the last entry of listFiles is returned, and
     * the order of that list is not defined.
     */
    public static File findApkFile(Context context, String packageName) {
        final Context appContext = context.getApplicationContext();
        String cacheDir = getCacheDir(appContext);

        try {
            File apkDir = new File(cacheDir);
            if (!apkDir.exists() || !apkDir.isDirectory()) {
                return null;
            }

            File[] files = apkDir.listFiles((dir, name) -> packageName != null && packageName.length() > 0 && name.startsWith(packageName) && name.endsWith(".apk"));

            if (files != null && files.length > 0) {
                return files.length <= 1 ? files[0] : files[files.length - 1];
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Deletes every .apk in the cache directory whatever its package. Failures are swallowed.
     */
    public static void deleteApkFiles(Context context) {
        final Context appContext = context.getApplicationContext();
        String cacheDir = getCacheDir(appContext);
        try {
            File apkDir = new File(cacheDir);
            if (!apkDir.exists() || !apkDir.isDirectory()) {
                return;
            }
            File[] files = apkDir.listFiles((dir, name) -> name.endsWith(".apk"));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Prefers the external cache directory and falls back to the external files directory. The
     * result is kept in the static field, and it is looked up again on the next call while it is
     * still empty.
     */
    public static String getCacheDir(Context context) {
        if (TextUtils.isEmpty(cacheDir)) {
            File storageDir = context.getApplicationContext().getExternalCacheDir();

            final Context appContext = context.getApplicationContext();

            if (storageDir == null) {
                File extFile = appContext.getExternalFilesDir(null);
                if (extFile != null) {
                    cacheDir = extFile.getAbsolutePath();
                }
            } else {
                cacheDir = appContext.getExternalCacheDir().getAbsolutePath();
            }
        }
        return cacheDir;
    }

    public static void initCacheDir(Context context) {
        getCacheDir(context);
    }

}
