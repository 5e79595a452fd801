/*
 * Keeps track of app installs that were started from an ad download and reports them once they
 * finish. recordPendingInstall keeps one PendingInstall per package in pendingByPackage, saves the
 * latest one to SharedPreferences and registers a package receiver. completeInstall resolves a
 * package at most once, whether it is called by InstallPollTask or directly, and fires the
 * monitoring URLs and install events. restorePendingInstall, usually run through scheduleRestore,
 * reads the saved record after a process restart and sends the same events late. The consumed flag
 * on each PendingInstall is the shared state that keeps an install from being reported twice.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * DownloadRecordCache: 下载记录缓存类
 */
public final class DownloadRecordCache {
    /** 待安装超时时间 */
    public static final long EXPIRY_MS = TimeUnit.HOURS.toMillis(24);

    /**
     * Lazily created singleton, built with double-checked locking; the field is volatile so other
     * threads see a fully built instance.
     */
    public static volatile DownloadRecordCache instance;

    public static DownloadRecordCache getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordCache.class) {
                if (instance == null) {
                    instance = new DownloadRecordCache();
                }
            }
        }
        return instance;
    }

    /**
     * Pending installs keyed by package name, with at most one live entry per package; a newer
     * record replaces an older one and marks the older one consumed.
     */
    public final ConcurrentHashMap<String, PendingInstall> pendingByPackage = new ConcurrentHashMap<>();

    /**
     * One in-flight install: startTime is wall-clock time used for the 24-hour expiry checks, and
     * startElapsedRealtime is monotonic time used for the reported wait duration.
     */
    public static final class PendingInstall {
        public final String packageName;
        public final AdTrackingData context;
        public final AdFormat adType;
        public final long startTime;
        public final long fileSize;
        public final String triggerSource = "video_page";
        public final boolean verifyEnabled;
        /** 待安装开始时间（elapsedRealtime，用于计算等待时长） */
        public final long startElapsedRealtime;
        /**
         * Set to true once, by completeInstall or when a newer record replaces this one; it stops
         * the poll task and blocks a second completion.
         */
        public final AtomicBoolean consumed = new AtomicBoolean(false);

        public PendingInstall(String packageName, AdTrackingData context, AdFormat adType,
                              long startTime, long fileSize, boolean verifyEnabled) {
            this.packageName = packageName;
            this.context = context;
            this.adType = adType;
            this.startTime = startTime;
            this.fileSize = fileSize;
            this.verifyEnabled = verifyEnabled;
            this.startElapsedRealtime = SystemClock.elapsedRealtime();
        }
    }

    /** 延迟轮询：检测应用是否已安装 */
    public final class InstallPollTask implements Runnable {
        /**
         * Inner, non-static class, so completeInstall in run() acts on the enclosing cache
         * instance.
         */
        public final Handler handler;
        public final String packageName;
        public final PendingInstall pending;
        public final int maxAttempts;
        public final long intervalMs;

        /**
         * Counts runs that got past the consumed and context checks; it is not touched between
         * reschedules, so the task object must be reused for every post.
         */
        public int pollAttempts = 0;

        public InstallPollTask(Handler handler, String packageName, PendingInstall pending,
                               int maxAttempts, long intervalMs) {
            this.handler = handler;
            this.packageName = packageName;
            this.pending = pending;
            this.maxAttempts = maxAttempts;
            this.intervalMs = intervalMs;
        }

        @Override
        public final void run() {
            // A consumed record was already completed or replaced, so polling stops without
            // rescheduling.
            if (pending.consumed.get()) {
                return;
            }
            Context ctx = AppContextHolder.context;
            // With no application context the task returns without posting itself again, so
            // polling ends for good.
            if (ctx == null) return;
            ++pollAttempts;
            // Once installed, completeInstall does the reporting and its consumed check keeps this
            // from running twice alongside other callers.
            if (PackageUtils.isPackageInstalled(ctx, packageName)) {
                completeInstall(packageName);
                return;
            }
            // After the last attempt the wait is estimated rather than measured: with maxAttempts
            // 10 and intervalMs 3000, verify_duration_ms is 10 × 3000 = 30000.
            if (pollAttempts >= maxAttempts) {
                // 轮询次数用尽仍未检测到安装，上报事件
                long durationMs = (long) pollAttempts * intervalMs;
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("poll_attempts", pollAttempts);
                extra.put("poll_interval_ms", intervalMs);
                extra.put("file_size", pending.fileSize);
                extra.put("trigger_source", pending.triggerSource);
                AdSdkCore sdk = AdSdkCore.getInstance();
                // The tracking context may be null, so the request and track ids are sent as null
                // in that case.
                String requestId = pending.context != null ? pending.context.requestId : null;
                String trackId = pending.context != null ? pending.context.trackId : null;
                AdFormat adType = pending.adType;
                // The event is only recorded when the SDK is enabled, and any failure while
                // recording is swallowed so polling never throws.
                if (sdk.enabled) {
                    try {
                        sdk.recordEvent("709f475f", new ParamsBuilder()
                                .requestId(requestId)
                                .trackId(trackId)
                                .adType(adType)
                                .put("package_name", packageName)
                                .put("verify_duration_ms", Long.valueOf(durationMs))
                                .put("install_method", "intent")
                                .putAll(extra)
                                .build());
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            // Not installed yet and attempts remain, so the same task is posted again after
            // intervalMs.
            handler.postDelayed(this, intervalMs);
        }
    }

    /** 轻量存储条目：用于跨进程重启恢复安装检测 */
    public static final class PendingInstallInfo {
        /**
         * Restored copy of a saved record; ctx is null when the saved JSON had no ctx object and
         * the fields came from top-level keys.
         */
        public final String packageName;
        public final String requestId;
        public final String trackId;
        public final AdFormat adType;
        /**
         * Wall-clock millis from the saved st key; a missing key gives 0, which
         * restorePendingInstall then treats as expired.
         */
        public final long savedAt;
        public final String timestamp;
        public final AdTrackingData ctx;

        public PendingInstallInfo(String packageName, String requestId, String trackId,
                                  AdFormat adType, long savedAt, String timestamp,
                                  AdTrackingData ctx) {
            this.packageName = packageName;
            this.requestId = requestId;
            this.trackId = trackId;
            this.adType = adType;
            this.savedAt = savedAt;
            this.timestamp = timestamp;
            this.ctx = ctx;
        }
    }

    /**
     * Registers a new pending install: drops entries older than 24 hours, retires any earlier
     * record for the same package, stores the new one, saves it for restart recovery and makes
     * sure the package receiver is registered.
     */
    public final void recordPendingInstall(long fileSize, AdFormat adType, AdTrackingData context, String packageName, boolean verifyEnabled) {
        // 清理过期条目
        Iterator<Map.Entry<String, PendingInstall>> iterator = pendingByPackage.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PendingInstall> entry = iterator.next();
            PendingInstall pi = entry.getValue();
            // Purge by wall-clock age: a record started 25 hours ago is 90,000,000 ms old, more
            // than EXPIRY_MS of 86,400,000 ms, so it is removed; the iterator of a
            // ConcurrentHashMap allows this removal during the loop.
            if (System.currentTimeMillis() - pi.startTime > EXPIRY_MS) {
                iterator.remove();
            }
        }

        // Marking the older record consumed makes its poll task stop and its completion a no-op
        // before the new record takes the key.
        PendingInstall existing = pendingByPackage.get(packageName);
        if (existing != null) {
            existing.consumed.compareAndSet(false, true);
        }

        PendingInstall pending = new PendingInstall(packageName, context, adType, System.currentTimeMillis(), fileSize, verifyEnabled);

        pendingByPackage.put(packageName, pending);

        // 持久化待安装信息，供进程重启后恢复
        Context appContext = AppContextHolder.context;
        // Only one record is stored under a single preferences key, so saving an install for
        // another package overwrites the earlier one.
        if (appContext != null) {
            try {
                // Stores the start time as st, the trigger source as ts and the tracking context
                // as ctx; restorePendingInstall reads these same keys.
                JSONObject root = new JSONObject();
                root.put("st", pending.startTime);
                root.put("ts", pending.triggerSource);
                AdTrackingData ctxSave = pending.context;
                if (ctxSave != null) {
                    root.put("ctx", ctxSave.toJson());
                }
                appContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                        .edit().putString(KEY_PENDING_INSTALL_INFO, root.toString()).apply();
            } catch (Exception ignored) {
                // Saving is best effort; a JSON or storage failure is swallowed and the in-memory
                // record still stands.
                ignored.getMessage();
            }
        }

        // Called on every record so the install receiver is active while an install is pending;
        // completeInstall unregisters it when nothing is left.
        LifecycleTracker.getInstance().registerPackageReceiver();
    }

    /**
     * Preferences file and key that recordPendingInstall, restorePendingInstall and
     * completeInstall all share.
     */
    private static final String SP_FILE = "tapad_pending_install";
    private static final String KEY_PENDING_INSTALL_INFO = "pending_install_info";

    /**
     * 调度异步恢复。
     * 若有未完成待安装数据且 app 已安装，补发后续埋点。
     */
    public static void scheduleRestore(Context context) {
        // Runs the restore on the IO executor because it reads preferences and queries the package
        // manager; any exception is swallowed.
        TaskExecutor.executeIo(() -> {
            try {
                restorePendingInstall(context);
            } catch (Exception e) {
                e.getMessage();
            }
        });
    }

    /**
     * 进程重启后的安装恢复：检查轻量存储，若 app 已安装则补报安装事件。
     */
    public static void restorePendingInstall(Context context) {
        // Storage is read through the global application context, while the install check below
        // uses the context passed in.
        Context appContext = AppContextHolder.context;
        PendingInstallInfo info = null;
        if (appContext != null) {
            try {
                String json = appContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getString(KEY_PENDING_INSTALL_INFO, null);
                if (json != null && !json.isEmpty()) {
                    JSONObject root = new JSONObject(json);
                    // The ctx object is preferred; its parsed tracking data supplies the package
                    // name, ids and ad type, and st and ts come from the top level.
                    JSONObject ctxJson = root.optJSONObject("ctx");
                    if (ctxJson != null) {
                        AdTrackingData parsed = AdTrackingData.fromJson(ctxJson, null, null);
                        if (parsed != null) {
                            info = new PendingInstallInfo(parsed.packageName, parsed.requestId, parsed.trackId, parsed.adType, root.optLong("st", 0L), root.optString("ts", "unknown"), parsed);
                        }
                    } else {
                        // Without ctx, the package, request id, track id and ad type come from the
                        // top-level pkg, rid, tid and adt keys, and a missing or empty pkg means
                        // there is nothing to restore.
                        String pkg = root.optString("pkg", null);
                        if (pkg != null && !pkg.isEmpty()) {
                            AdFormat adTypeRestored = null;
                            String adtStr = root.optString("adt", null);
                            if (adtStr != null) {
                                try {
                                    // An adt string that is not a valid AdFormat constant leaves
                                    // the ad type null instead of failing the restore.
                                    adTypeRestored = AdFormat.valueOf(adtStr);
                                } catch (IllegalArgumentException ignored) {
                                    adTypeRestored = null;
                                }
                            }
                            info = new PendingInstallInfo(
                                    pkg,
                                    root.optString("rid", null),
                                    root.optString("tid", null),
                                    adTypeRestored,
                                    root.optLong("st", 0L),
                                    root.optString("ts", "unknown"),
                                    null
                            );
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                // Any parse or storage error is treated as having no saved record.
                info = null;
            }
        }
        if (info == null) return;
        // Expired records are deleted and not reported; a record with no st has savedAt 0 and
        // always lands here.
        if (System.currentTimeMillis() - info.savedAt > EXPIRY_MS) {
            // 过期，清理
            Context ctxRm = AppContextHolder.context;
            if (ctxRm != null) {
                ctxRm.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().remove(KEY_PENDING_INSTALL_INFO).apply();
            }
            return;
        }
        // If the app is still not installed the record is kept, so a later restore can try again
        // until it expires.
        if (!PackageUtils.isPackageInstalled(context, info.packageName)) {
            return;
        }
        try {
            // The record is deleted before any reporting, so another restore after a crash partway
            // through cannot report it again.
            Context ctxClear = AppContextHolder.context;
            if (ctxClear != null) {
                ctxClear.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().remove(KEY_PENDING_INSTALL_INFO).apply();
            }
            // Install monitoring URLs from the saved context are fired only when the list is
            // non-empty.
            if (info.ctx != null && info.ctx.installedUrls != null && !info.ctx.installedUrls.isEmpty()) {
                MonitorUrlReporter.report(info.ctx.installedUrls, null, info.ctx.installedHeaders);
            }
            // Wait time is measured on the wall clock from the saved start, because
            // elapsedRealtime is not comparable across processes.
            long waitMs = System.currentTimeMillis() - info.savedAt;
            // 优先用保存的 ctx 补发安装成功
            if (info.ctx != null && info.ctx.requestId != null) {
                // With a saved context that has a request id, a full install-success report is
                // sent, defaulting the ad type to InterstitialAd; otherwise a lighter detection
                // report is sent only when at least one of the two ids is present.
                DownloadEventReporter.reportInstallSuccess(waitMs, info.adType != null ? info.adType : AdFormat.InterstitialAd, info.ctx, info.packageName, "restart_detection", info.timestamp, false);
            } else if (info.requestId != null || info.trackId != null) {
                DownloadEventReporter.reportInstallDetected(info.requestId, info.trackId, info.packageName, waitMs, "restart_detection", info.timestamp);
            }
            // A wait of zero or less, for example from a clock change, is sent as a null
            // time_since_install.
            Long timeSinceInstall = waitMs > 0L ? Long.valueOf(waitMs) : null;
            AdSdkCore sdk = AdSdkCore.getInstance();
            String requestId = info.requestId;
            String trackId = info.trackId;
            String packageName = info.packageName;
            if (sdk.enabled) {
                try {
                    sdk.recordEvent("ef172820", new ParamsBuilder()
                            .put("request_id", requestId)
                            .put("track_id", trackId)
                            .put("package_name", packageName)
                            .put("time_since_install", timeSinceInstall)
                            .putAll(null)
                            .build());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The installed-package event is posted in finally, so subscribers get it even if
            // reporting threw.
            EventBus.INSTANCE.post(new PackageInstalledEvent(info.packageName));
        }
    }

    /**
     * Resolves a pending install at most once: records the package as installed, claims the
     * pending record, clears the saved copy, sends the monitoring and install events, and
     * unregisters the receiver when nothing else is pending.
     */
    public final void completeInstall(String packageName) {
        // Update installed apps cache
        InstalledAppsCollector.InstanceHolder.instance.addPackage(packageName);

        // The installed-apps cache above is updated even when there is no pending record for this
        // package.
        PendingInstall pending = pendingByPackage.get(packageName);
        if (pending == null) {
            return;
        }
        // Only the caller that flips consumed from false to true continues, so racing callers
        // cannot report twice.
        if (!pending.consumed.compareAndSet(false, true)) {
            return;
        }

        pendingByPackage.remove(packageName);

        // 清理轻量存储，防重复恢复
        String pkg = pending.packageName;
        Context appContext = AppContextHolder.context;
        if (appContext != null) {
            try {
                // The saved record is removed only if it belongs to this package, since it may
                // hold a newer install for another package.
                String json = appContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getString(KEY_PENDING_INSTALL_INFO, null);
                if (json != null) {
                    JSONObject root = new JSONObject(json);
                    JSONObject ctxJson = root.optJSONObject("ctx");
                    // The package comes from pkg inside the saved ctx object, or from the
                    // top-level pkg key when ctx gives none.
                    String pendingPkg = ctxJson != null ? ctxJson.optString("pkg", null) : null;
                    if (pendingPkg == null) pendingPkg = root.optString("pkg", null);
                    if (pkg.equals(pendingPkg)) {
                        appContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().remove(KEY_PENDING_INSTALL_INFO).apply();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Install monitoring URLs are fired only when the context carries a non-empty list.
        if (pending.context != null && pending.context.installedUrls != null && !pending.context.installedUrls.isEmpty()) {
            MonitorUrlReporter.report(pending.context.installedUrls, null, pending.context.installedHeaders);
        }

        // 计算 wait_duration（毫秒）
        long waitDurationMillis = SystemClock.elapsedRealtime() - pending.startElapsedRealtime;
        // Chooses the report the same way restorePendingInstall does: a full success report when a
        // request id exists, otherwise a detection report only if a track id exists, and nothing
        // when the context is null.
        if (pending.context != null && pending.context.requestId != null) {
            AdFormat adType = pending.adType != null ? pending.adType : AdFormat.InterstitialAd;
            DownloadEventReporter.reportInstallSuccess(waitDurationMillis, adType, pending.context, pending.packageName, "intent", pending.triggerSource, pending.verifyEnabled);
        } else {
            String reqId = pending.context != null ? pending.context.requestId : null;
            String tid = pending.context != null ? pending.context.trackId : null;
            if (reqId != null || tid != null) {
                DownloadEventReporter.reportInstallDetected(reqId, tid, pending.packageName, waitDurationMillis, "intent", pending.triggerSource);
            }
        }
        try {
            // A non-positive elapsed time is sent as null instead of a number.
            Long timeSinceInstall = SystemClock.elapsedRealtime() - pending.startElapsedRealtime > 0L
                    ? Long.valueOf(SystemClock.elapsedRealtime() - pending.startElapsedRealtime)
                    : null;
            AdSdkCore sdk = AdSdkCore.getInstance();
            String requestId = pending.context != null ? pending.context.requestId : null;
            String trackId = pending.context != null ? pending.context.trackId : null;
            String installedPackage = pending.packageName;
            if (sdk.enabled) {
                try {
                    sdk.recordEvent("ef172820", new ParamsBuilder()
                            .put("request_id", requestId)
                            .put("track_id", trackId)
                            .put("package_name", installedPackage)
                            .put("time_since_install", timeSinceInstall)
                            .putAll(null)
                            .build());
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }

        // 触发安装事件
        EventBus.INSTANCE.post(new PackageInstalledEvent(packageName));

        // Stop receiver once all pending installs are resolved.
        boolean active = false;
        // The receiver is still needed if any record is neither consumed nor older than EXPIRY_MS.
        Iterator<PendingInstall> iterator = pendingByPackage.values().iterator();
        while (iterator.hasNext()) {
            PendingInstall pi = iterator.next();
            if (!pi.consumed.get() && System.currentTimeMillis() - pi.startTime <= EXPIRY_MS) {
                active = true;
                break;
            }
        }
        if (!active) {
            LifecycleTracker tracker = LifecycleTracker.getInstance();
            Context receiverContext = AppContextHolder.context;
            // The compareAndSet lets only one caller tear down the receiver, and only if it is
            // marked as registered.
            if (receiverContext != null && tracker.packageReceiverRegistered.compareAndSet(true, false)) {
                // The pending receiver timeout is cancelled first so it cannot fire after the
                // receiver is gone.
                Runnable pollRunnable = tracker.packageReceiverTimeout;
                if (pollRunnable != null) {
                    tracker.mainHandler.removeCallbacks(pollRunnable);
                    tracker.packageReceiverTimeout = null;
                }
                try {
                    LifecycleTracker.PackageInstallReceiver receiver = tracker.packageReceiver;
                    if (receiver != null) {
                        // The reference is cleared only after a successful unregister; if
                        // unregister throws, the error is ignored.
                        receiverContext.unregisterReceiver(receiver);
                        tracker.packageReceiver = null;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
