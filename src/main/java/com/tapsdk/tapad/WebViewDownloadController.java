/*
 * Runs file downloads that start inside a web view, and shows them in a bottom bar added to the
 * caller's container. startAction records the new download and, for an APK whose package is
 * already installed, just launches that app. Otherwise it builds an HttpConfig on an IO thread and
 * looks for a finished copy of the file. Back on the main thread, onDownloadResult either opens or
 * installs that copy, or enqueues a download with a lazily created DownloadManager. The fields
 * state, downloadId, downloadInfo and downloadRequest are shared by the icon handlers, the result
 * callbacks and the reset paths. After destroy, every entry point that checks destroyed returns
 * early.
 */
package com.tapsdk.tapad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class WebViewDownloadController {

    public final Context                context;
    public final String                 adId;
    public final String                 posId;
    public DownloadManager downloadManager;
    /**
     * Filled once from the constructor argument. When it is empty, sendEvent sends nothing.
     */
    public final ArrayList eventListeners  = new ArrayList<>();
    /**
     * Bound to the main looper, so delayed tasks and resets run on the UI thread alongside the
     * view updates.
     */
    public final Handler                handler    = new Handler(Looper.getMainLooper());

    public final String packageName;
    public final String       appName;
    public final String       appKey;
    public final long         timeoutMillis;
    public final int          retryCount;

    public final AdFormat adType;

    /**
     * Inflates the bar into the container hidden, then wires the close icon to resetState and the
     * state icon to onStateIconClick. Null package name, app name and key become "", so the later
     * isEmpty and equals checks never see null.
     */
    public WebViewDownloadController(
                  Activity activity,
                  FrameLayout container,
                  ArrayList eventListeners,
                  String            adId,
                  String            posId,
                  AdFormat              adType,
                  String                  packageName,
                  String                  appName,
                  String                  appKey,
                  long                    timeoutMillis,
                  int                     retryCount
    ) {
        // Only the application context is kept; the activity is used just to inflate the bar.
        this.context = activity.getApplicationContext();
        if (eventListeners != null) {
            this.eventListeners.addAll(eventListeners);
        }
        this.adId = adId;
        this.posId = posId;
        this.packageName = packageName != null ? packageName : "";
        this.appName     = appName != null ? appName : "";
        this.appKey      = appKey  != null ? appKey  : "";
        this.timeoutMillis = timeoutMillis;
        this.retryCount    = retryCount;
        this.adType = adType;

        this.bottomBar = LayoutInflater
                .from(activity)
                .inflate(R.layout.tapad_webview_bottom_downloading, container, false);
        // Attached at the container bottom at full width; the window insets later add margins
        // around it.
        container.addView(this.bottomBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        this.bottomBar.setVisibility(View.GONE);
        this.bottomBar.setBackgroundColor(Color.WHITE);
        this.bottomBar.setMinimumHeight(getBarHeight());

        this.setupInsets(container);

        this.progressBar       = this.bottomBar.findViewById(R.id.download_progress);
        ImageView closeIcon   = this.bottomBar.findViewById(R.id.download_close_icon);
        this.stateIcon        = this.bottomBar.findViewById(R.id.download_state_icon);
        this.fileNameText     = this.bottomBar.findViewById(R.id.download_file_name_text);
        this.fileSizeText     = this.bottomBar.findViewById(R.id.download_file_size_text);

        if (closeIcon != null) {
            closeIcon.setOnClickListener(this::resetState);
        }
        if (this.stateIcon != null) {
            this.stateIcon.setOnClickListener(this::onStateIconClick);
        }
    }

    /**
     * Window insets exist only from API 20. If the container is not yet attached, insets cannot be
     * requested now, so an attach-state listener is registered instead.
     */
    public final void setupInsets(FrameLayout container) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }
        container.setOnApplyWindowInsetsListener(this::onApplyWindowInsets);

        if (container.isAttachedToWindow()) {
            container.requestApplyInsets();
        } else {
            container.addOnAttachStateChangeListener(new WindowAttachListener());
        }
    }

    /**
     * Copies the left, right and bottom system-window insets into the bar's margins, clamped at 0.
     * setLayoutParams is called only when a margin actually changes, to avoid a needless relayout.
     * For example, a bottom inset of 126 px gives bottomMargin 126. The insets are returned
     * unconsumed.
     */
    @TargetApi(20)
    private WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        int bottom = insets.getSystemWindowInsetBottom();
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            int l = Math.max(0, left);
            int r = Math.max(0, right);
            int b = Math.max(0, bottom);
            if (flp.leftMargin != l || flp.rightMargin != r || flp.bottomMargin != b) {
                flp.leftMargin = l;
                flp.rightMargin = r;
                flp.bottomMargin = b;
                bottomBar.setLayoutParams(flp);
            }
        }
        return insets;
    }

    /**
     * Converts 70 dp to pixels with rounding: at density 2.75 it gives 70 × 2.75 + 0.5 = 193.0, so
     * 193.
     */
    public final int getBarHeight() {
        float density = this.context.getResources().getDisplayMetrics().density;
        return (int) (70 * density + 0.5f);
    }

    public final View        bottomBar;
    public final ProgressBar progressBar;
    public final ImageView   stateIcon;
    public final TextView    fileNameText;
    public final TextView    fileSizeText;

    private static final int STATE_NONE         = 1;
    private static final int STATE_DOWNLOADING  = 2;
    private static final int STATE_PAUSED       = 3;
    private static final int STATE_FAILED       = 4;
    private static final int STATE_DOWNLOADED   = 5;

    /**
     * -1 means nothing is enqueued. Every path treats an id of 0 or less as "not queued".
     */
    public int           downloadId = -1;
    public int           state       = STATE_NONE;
    public boolean       destroyed   = false;
    public boolean       installing = false;
    public WebViewDownloadInfo downloadInfo;
    public HttpConfig  downloadRequest;
    /**
     * At most one delayed task is kept. Every place that replaces it or clears it first removes
     * its callbacks from the handler.
     */
    public DelayedTask   pendingTask;

    // 懒加载下载管理器
    private synchronized DownloadManager getDownloadManager() {
        // Synchronized because startDownloadTask and findDownloadedApk call it from an IO thread
        // while main-thread paths also use it. The pause and resume branches of onStateIconClick
        // read the field directly, so they do nothing before a manager exists.
        if (this.downloadManager == null) {
            this.downloadManager = new DownloadManager(this.context, DownloadManager.defaultConfig());
            this.downloadManager.listener = new WebViewDownloadListener(this);
        }
        return this.downloadManager;
    }

    /**
     * A tap on the state icon pauses a running download, resumes a paused one, or re-enqueues the
     * stored request after a failure. Other states ignore the tap. A retry with no stored request
     * sets id -1, so the bar shows the failed state again.
     */
    private void onStateIconClick(View v) {
        if (this.destroyed) {
            return;
        }
        if (this.downloadInfo == null) {
            return;
        }

        if (this.state == STATE_DOWNLOADING && this.downloadId > 0) {
            DownloadManager manager = this.downloadManager;
            if (manager == null) {
                return;
            }
            manager.pause(this.downloadId);
            this.state = STATE_PAUSED;
            if (this.fileSizeText != null) {
                this.fileSizeText.setText(this.context.getString(R.string.tapad_dirichlet_download_paused));
            }
            if (this.stateIcon != null) {
                this.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
            }
        } else if (this.state == STATE_PAUSED && this.downloadId > 0) {
            DownloadManager manager = this.downloadManager;
            if (manager == null) {
                return;
            }
            manager.resume(this.downloadId);
            this.state = STATE_DOWNLOADING;
            if (this.stateIcon != null) {
                this.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_icon);
            }
        } else if (this.state == STATE_FAILED) {
            showDownloadingState();
            DownloadManager manager = getDownloadManager();
            HttpConfig request = this.downloadRequest;
            this.downloadId = request == null
                    ? -1 : manager.enqueue(request, 0, manager.idGenerator.getAndIncrement(), null, null);
            showFailedIfNotQueued();
        }
    }

    /**
     * Each call replaces any earlier download. It clears the pending delayed task, cancels an
     * active transfer, resets the id, state and request, and hides the bar. Only then does it
     * decide what to do with the new URL.
     */
    public final void startAction(
        String url,
        String userAgent,
        String contentDisposition,
        String mimetype,
        long   contentLength
    ) {
        if (this.destroyed || TextUtils.isEmpty(url)) {
            return;
        }

        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }

        if (this.downloadId > 0 &&
                (this.state == STATE_DOWNLOADING || this.state == STATE_PAUSED)) {
            DownloadManager manager = this.downloadManager;
            if (manager != null) {
                manager.cancel(this.downloadId);
            }
        }

        WebViewDownloadInfo info = new WebViewDownloadInfo(
                url, userAgent, contentDisposition, mimetype, contentLength);
        this.downloadInfo     = info;
        // Clearing the request, together with the new info object, lets onDownloadResult drop
        // results that still belong to an older startAction call.
        this.downloadRequest  = null;
        this.installing     = false;
        this.downloadId       = -1;
        this.state            = STATE_NONE;

        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }

        if (info.isApk()) {
            String actualPackage = info.url;
            // If the target package is already installed, no download happens: an event is sent
            // and the app's launch intent is started. A launch failure is reported rather than
            // thrown.
            if (!TextUtils.isEmpty(this.packageName) &&
                    PackageUtils.isPackageInstalled(this.context, this.packageName)) {
                sendEvent(actualPackage, null);
                try {
                    Intent launchIntent = this.context.getPackageManager()
                            .getLaunchIntentForPackage(this.packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(launchIntent);
                    }
                } catch (Throwable t) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("source", "WebViewDownloadController");
                    extra.put("package_name", this.packageName);
                    ErrorReporter.reportInternalError(InternalErrorCode.FAIL_TO_START_ACTION_VIEW, t, extra);
                }
                return;
            }
        }

        // Building the request and scanning for cached files touch the disk, so this work runs on
        // the IO executor.
        TaskExecutor.executeIo(() -> this.startDownloadTask(info));
    }

    /**
     * Runs on an IO thread. The download directory goes into appId, and the file name goes into
     * sdkVersion: a built APK name when package name, key and app name are all set, otherwise the
     * name from the web view. The result is handed to onDownloadResult on the main thread.
     */
    private void startDownloadTask(WebViewDownloadInfo info) {
        HttpConfig.Builder builder = new HttpConfig.Builder().addUrl(Long.MAX_VALUE, info.url);

        boolean useApkFileName =
                info.isApk() &&
                !TextUtils.isEmpty(this.packageName) &&
                !TextUtils.isEmpty(this.appKey) &&
                !TextUtils.isEmpty(this.appName);
        builder.sdkVersion =
                useApkFileName
                        ? FileUtils.buildApkFileName(this.packageName, this.appKey, this.appName)
                        : info.fileName;

        builder.appId            = FileUtils.ensureDownloadDir(this.context).getAbsolutePath();
        builder.retryEnabled = true;
        builder.logEnabled = true;

        // For an APK with a positive timeoutMillis, cacheDuration gets that timeout; otherwise it
        // gets the content length. For example, a non-APK of 5000000 bytes sets 5000000, and a
        // length of 0 or less leaves the builder's default.
        long effectiveTimeout = (info.isApk() && this.timeoutMillis > 0)
                ? this.timeoutMillis : info.contentLength;
        if (effectiveTimeout > 0) {
            builder.cacheDuration = effectiveTimeout;
        }

        if (info.isApk()) {
            if (!TextUtils.isEmpty(this.appKey)) {
                builder.channel = this.appKey;
            }
            // A negative retryCount keeps the builder's default maxRetries.
            if (this.retryCount >= 0) {
                builder.maxRetries = this.retryCount;
            }
        }

        if (!TextUtils.isEmpty(info.userAgent)) {
            builder.addHeader("User-Agent", info.userAgent);
        }

        HttpConfig request = builder.build();

        // The manager's record of a finished download is checked first. Only APKs fall back to
        // scanning the disk.
        File cached = getDownloadManager().findCompletedFile(request);
        if (cached == null && info.isApk()) {
            cached = findDownloadedApk(request);
        }
        WebViewDownloadInfo finalInfo = info;
        HttpConfig finalRequest = request;
        File finalCached = cached;
        TaskExecutor.runOnMain(() ->
                this.onDownloadResult(finalInfo, finalRequest, finalCached));
    }

    /**
     * Searches the download directory plus every cache directory, de-duplicated by canonical path
     * (or by absolute path when canonicalization throws). It looks for files ending in ".apk", in
     * any case. It returns the first one whose package name equals packageName and that verifyFile
     * accepts with 0. An empty packageName or no match gives null.
     */
    public final File findDownloadedApk(HttpConfig request) {
        if (TextUtils.isEmpty(this.packageName)) {
            return null;
        }
        ArrayList<File> searchDirs = new ArrayList<>();
        HashSet<String> dirPaths = new HashSet<>();
        File baseDir = FileUtils.ensureDownloadDir(this.context);
        try {
            if (dirPaths.add(baseDir.getCanonicalPath())) {
                searchDirs.add(baseDir);
            }
        } catch (Throwable ignored) {
            if (dirPaths.add(baseDir.getAbsolutePath())) {
                searchDirs.add(baseDir);
            }
        }
        for (File dir : FileUtils.getCacheDirs(this.context)) {
            if (dir == null) {
                continue;
            }
            try {
                if (dirPaths.add(dir.getCanonicalPath())) {
                    searchDirs.add(dir);
                }
            } catch (Throwable ignored) {
                if (dirPaths.add(dir.getAbsolutePath())) {
                    searchDirs.add(dir);
                }
            }
        }
        for (File dir : searchDirs) {
            File[] apkFiles = dir.listFiles((dirFile, name) ->
                    name != null && name.toLowerCase(Locale.US).endsWith(".apk"));
            // listFiles returns null for a missing or unreadable directory, so such directories
            // are skipped.
            if (apkFiles == null) {
                continue;
            }
            for (File apkFile : apkFiles) {
                String packageNameFromApk = null;
                try {
                    // An APK that cannot be parsed leaves the name null; the equals check then
                    // fails and the file is skipped.
                    packageNameFromApk = ApkUtils.readPackageName(this.context, apkFile);
                } catch (Throwable ignored) {
                }
                if (!this.packageName.equals(packageNameFromApk)) {
                    continue;
                }
                getDownloadManager();
                int valid = DownloadManager.verifyFile(request, apkFile);
                if (valid == 0) {
                    return apkFile;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread. It ignores the result if the controller was destroyed or a newer
     * startAction replaced downloadInfo; the check is by identity. A cached file that exists is
     * opened at once: an installer for an APK, a viewer for anything else. Otherwise a fresh
     * download is enqueued.
     */
    private void onDownloadResult(WebViewDownloadInfo info, HttpConfig request, File cachedFile) {
        if (this.destroyed || this.downloadInfo != info) {
            return;
        }
        this.downloadRequest = request;

        if (cachedFile != null && cachedFile.exists()) {
            sendEvent(info.url, null);
            // Existence is checked again before opening. If the file vanished, this falls through
            // to a normal download.
            if (!this.destroyed && cachedFile.exists()) {
                this.state = STATE_NONE;
                if (this.bottomBar != null) {
                    this.bottomBar.setVisibility(View.GONE);
                }
                // Sends event type 18 before handing the file to the installer or viewer.
                sendEvent(this.downloadInfo != null ? this.downloadInfo.url : "", 18);
                if (this.downloadInfo != null && this.downloadInfo.isApk()) {
                    openInstaller(cachedFile);
                } else {
                    openFile(cachedFile);
                }
            } else {
                this.startDownload();
            }
            return;
        }

        if (!this.destroyed && this.downloadInfo != null && this.downloadRequest != null) {
            showDownloadingState();
            sendEvent(this.downloadInfo.url, null);
            DownloadManager manager = getDownloadManager();
            this.downloadId = manager.enqueue(this.downloadRequest, 0, manager.idGenerator.getAndIncrement(), null, null);
            showFailedIfNotQueued();
        }
    }

    /**
     * Same enqueue path as the end of onDownloadResult. It needs both the info and the request, so
     * it does nothing before startDownloadTask has delivered a request.
     */
    public final void startDownload() {
        if (this.destroyed
                || this.downloadInfo == null || this.downloadRequest == null) {
            return;
        }
        this.showDownloadingState();

        this.sendEvent(this.downloadInfo.url, null);
        DownloadManager manager = getDownloadManager();
        HttpConfig request = this.downloadRequest;
        // The new id comes from the manager's idGenerator. Whatever enqueue returns becomes
        // downloadId, and showFailedIfNotQueued treats a result of 0 or less as failure.
        this.downloadId = manager.enqueue(request, 0, manager.idGenerator.getAndIncrement(), null, null);
        showFailedIfNotQueued();
    }

    /**
     * An enqueue that gave no id (0 or less) shows the error state, and a later icon tap retries.
     */
    private void showFailedIfNotQueued() {
        if (this.downloadId <= 0 && !this.destroyed) {
            this.state = STATE_FAILED;
            if (this.fileSizeText != null) {
                this.fileSizeText.setText(this.context.getString(R.string.tapad_dirichlet_download_error));
            }
            if (this.stateIcon != null) {
                this.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
            }
        }
    }

    /**
     * Sends event type 8, then reads the APK's package name on an IO thread. It switches back to
     * the main thread before touching views or starting activities.
     */
    public final void openInstaller(File file) {
        sendEvent(this.downloadInfo != null ? this.downloadInfo.url : "", 8);
        TaskExecutor.executeIo(() -> {
            String packageName = ApkUtils.readPackageName(this.context, file);
            TaskExecutor.runOnMain(() ->
                    this.openInstallContainer(packageName, file));
        });
    }

    /**
     * Uses the package name read from the APK, falling back to the configured one. Tracking data
     * is built only when some package name is known. A null ad type becomes InterstitialAd.
     */
    private void openInstallContainer(String packageName, File file) {
        if (this.destroyed) {
            return;
        }
        String pkg = !TextUtils.isEmpty(packageName) ? packageName : this.packageName;
        AdTrackingData config = null;
        if (!TextUtils.isEmpty(pkg)) {
            String effectiveAdId = this.adId;
            String effectivePosId = this.posId;
            String effectiveAppName = !TextUtils.isEmpty(this.appName) ? this.appName
                    : (this.downloadInfo != null ? this.downloadInfo.fileName : null);
            config = new AdTrackingData(effectiveAdId, null, effectivePosId, null, pkg, effectiveAppName, null,
                    file.length(), 0L, this.adType, null, null, null, null);
        }
        AdFormat containerAdType = this.adType != null ? this.adType : AdFormat.InterstitialAd;
        long now = SystemClock.elapsedRealtime();
        // 500ms 内重复打开不处理
        if (now - SharedTimestamp.timestamp > 500L) {
            SharedTimestamp.timestamp = now;
            Context applicationContext;
            // Prefers the globally held context and falls back to this controller's own.
            if (AppContextHolder.context != null) {
                applicationContext = AppContextHolder.context.getApplicationContext();
            } else if (this.context == null) {
                applicationContext = null;
            } else {
                applicationContext = this.context.getApplicationContext();
            }
            if (applicationContext != null) {
                try {
                    // When a pre-conversion hook is set, it runs before the install activity is
                    // started, with the two fixed parameters shown.
                    if (NavigationHolder.preConversionHook != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("intermediate_page_required", 1);
                        params.put("src", "install");
                        NavigationHolder.preConversionHook.handleNavigationIfEligible(applicationContext, params);
                    }
                    Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(
                            applicationContext, file, config, containerAdType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(intent);
                } catch (Throwable t) {
                    t.getMessage();
                    // The failure is reported only when tracking data exists, that is, when a
                    // package name was known.
                    if (config != null) {
                        DownloadEventReporter.reportInstallError(config, containerAdType, 0,
                                t.getMessage() != null ? t.getMessage() : "unknown", "open_container_fail",
                                "install_controller");
                    }
                }
            }
        }
        // Runs even when the launch was skipped by the 500 ms check. It replaces any earlier
        // delayed task with a new one for pkg, posted after 3000 ms.
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }
        if (!TextUtils.isEmpty(pkg)) {
            this.pendingTask = new DelayedTask(this, pkg);
            this.handler.postDelayed(this.pendingTask, 3000L);
        }
    }

    /**
     * Resets the bar to a fresh download: state downloading, bar visible and on top, file name
     * shown, and a size from formatSize, blank when the length is unknown. Progress returns to 0
     * and the icon shows the downloading image.
     */
    public final void showDownloadingState() {
        this.state = STATE_DOWNLOADING;

        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.bottomBar.bringToFront();
        }

        if (this.fileNameText != null && this.downloadInfo != null) {
            this.fileNameText.setText(this.downloadInfo.fileName);
        }

        if (this.fileSizeText != null && this.downloadInfo != null) {
            long total = this.downloadInfo.contentLength;
            this.fileSizeText.setText(total > 0 ? formatSize(total) : "");
        }

        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }

        if (this.stateIcon != null) {
            this.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_icon);
        }
    }

    /**
     * Close-icon handler. It cancels an active transfer, then clears the info, request, id, state
     * and pending task, and hides the bar. Unlike startAction, it leaves installing unchanged.
     */
    private void resetState(View v) {
        if (this.downloadId > 0
                && (this.state == STATE_DOWNLOADING || this.state == STATE_PAUSED)) {
            DownloadManager manager = this.downloadManager;
            if (manager != null) {
                manager.cancel(this.downloadId);
            }
        }
        this.downloadInfo     = null;
        this.downloadRequest  = null;
        this.downloadId       = -1;
        this.state            = STATE_NONE;
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }
    }
    /**
     * The reset runs after 300 ms and only if the same download id is still in the downloaded
     * state. A download started in between is therefore not hidden.
     */
    public final void postResetState(int expectedId) {
        this.handler.postDelayed(() -> this.resetIfMatch(expectedId), 300L);
    }

    private void resetIfMatch(int expectedId) {
        if (!this.destroyed && this.state == STATE_DOWNLOADED
                && this.downloadId == expectedId) {
            this.state      = STATE_NONE;
            this.downloadId = -1;
            if (this.bottomBar != null) {
                this.bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the controller dead, so later callbacks and taps that check destroyed return early.
     * The listener is detached from the manager before it is released on an IO thread. Downloads
     * are not cancelled, and the bar is not hidden here.
     */
    public final void destroy() {
        this.destroyed = true;
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }
        DownloadManager manager = this.downloadManager;
        if (manager != null) {
            manager.listener = null;
            TaskExecutor.executeIo(() -> manager.release());
        }
    }

    /**
     * Returns "" for 0 or less, plain bytes under 1024, one-decimal KB under 1048576, and
     * otherwise two-decimal MB. For example, 512 gives "512B", 1536 gives "1.5KB", 5242880 gives
     * "5.00MB", and 1048575 gives "1024.0KB". The fixed locale keeps "." as the decimal separator.
     */
    public static String formatSize(long size) {
        if (size <= 0L) {
            return "";
        }
        if (size < 1024L) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (size < 1048576L) {
            return String.format(Locale.CHINA, "%.1fKB", kb);
        }
        return String.format(Locale.CHINA, "%.2fMB", kb / 1024.0);
    }

    /**
     * Shares the file through a FileProvider URI with read permission granted, using the recorded
     * MIME type or "resource/folder" when none is set. Any failure, including no app to handle the
     * intent, is reported rather than thrown.
     */
    public final void openFile(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(
                    this.context,
                    this.context.getPackageName() + ".com.tds.ad.fileprovider",
                    file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String mimeType = (this.downloadInfo != null
                    && !TextUtils.isEmpty(this.downloadInfo.mimeType))
                    ? this.downloadInfo.mimeType : "resource/folder";
            intent.setDataAndType(uri, mimeType);
            this.context.startActivity(intent);
        } catch (Throwable t) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("source", "WebViewDownloadController");
            ErrorReporter.reportInternalError(InternalErrorCode.FAIL_TO_START_ACTION_VIEW, t, extra);
        }
    }

    /**
     * Each event carries the current time in milliseconds, the URL ("" when null) and
     * interaction_type "1". An event_type is added only when one is given, and the map goes to
     * every listener through MonitorUrlReporter.
     */
    public final void sendEvent(String url, Integer eventType) {
        if (this.eventListeners.isEmpty()) {
            return;
        }
        HashMap<String, String> trackData = new HashMap<>();
        trackData.put("timestamp", String.valueOf(System.currentTimeMillis()));
        trackData.put("inner_browser_action_url", url != null ? url : "");
        trackData.put("interaction_type", String.valueOf(1));
        if (eventType != null) {
            trackData.put("event_type", String.valueOf(eventType));
        }
        MonitorUrlReporter.report(this.eventListeners, trackData);
    }

}
