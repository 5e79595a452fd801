/*
 * Tracks APK downloads for ads, keyed by the string AdKeyUtil.keyOf derives from an AdInfo, and
 * turns requests and downloader events into state changes, listener callbacks and analytics
 * reports. The public start, pause, resume and cancel methods only post work to the DownloadQueue
 * handler, so the worker methods behind them run in posting order on that handler. Downloader
 * events reach handleDownloadEvent through one EventBus listener per key. Every state change goes
 * through setState, which passes only real transitions to the volatile listener on the main
 * thread. The stateHelper lookups read the same downloads map, so a report is sent only while an
 * entry for its key exists.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ApkUrlInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 广告下载管理器，负责下载任务的发起、状态维护、暂停/恢复/取消、进度分发与事件上报。
 *
 * <p>对外接口均投递到 {@link DownloadQueue} 的 handler 上执行。
 */
public final class AdDownloadManager {

    /**
     * 下载事件监听器，接收进度与状态变更通知。
     */
    public interface DownloadEventListener extends DownloadStateCallback {
    }

    /**
     * 下载状态枚举，描述单个广告下载任务的生命周期阶段。
     */
    public enum DownloadState {
        /** 空闲/未下载，任务不存在或已被清理 */
        IDLE,
        /** 正在准备，尚未建立连接 */
        STARTING,
        /** 正在下载中 */
        DOWNLOADING,
        /** 已暂停，任务保留可恢复 */
        PAUSED,
        /** 下载成功完成，APK 已就绪 */
        COMPLETED,
        /** 下载失败，可重试 */
        FAILED,
        /** 用户主动取消，任务已清理 */
        CANCELED
    }

    // 持有应用 Context 的弱引用
    public final WeakReference<Context> contextRef;

    // 任务池，commonKey → DownloadEntry
    public final HashMap<String, DownloadEntry> downloads = new HashMap<>();

    // 每个 commonKey 一个事件监听，重新发起下载时不会重复注册
    public final HashMap<String, EventBus.EventListener> eventListeners = new HashMap<>();

    /**
     * Each dispatch method reads this once into a local, so the null check and the posted call use
     * the same instance; null turns off all progress and state callbacks.
     */
    public volatile DownloadEventListener listener;

    // 状态辅助类，提供按 commonKey 查找 adInfo 与广告类型的回调
    public final DownloadEventHelper stateHelper;

    /**
     * Only the application context is kept, and only weakly; once it is collected, the cached-APK
     * check is skipped and doStartDownload returns without creating an entry.
     */
    public AdDownloadManager(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        // 构造状态辅助类，注入 adInfo 查找回调
        this.stateHelper = new DownloadEventHelper(new DownloadEventHelper.AdInfoSource() {
            @Override
            public AdInfo infoOf(String commonKey) {
                DownloadEntry entry = downloads.get(commonKey);
                return entry != null ? entry.info : null;
            }

            @Override
            public AdFormat typeOf(String commonKey) {
                DownloadEntry entry = downloads.get(commonKey);
                // Unknown keys fall back to InterstitialAd rather than null; callers in this class
                // ask for the type only after infoOf has found an entry for the same key.
                return entry != null ? entry.type : AdFormat.InterstitialAd;
            }
        });
    }

    // ==================== 公开接口 ====================

    /**
     * 发起下载。若已存在完成/进行中/启动中的任务则不重复发起。
     * 通过 {@link DownloadQueue} 投递执行。
     */
    public void startDownload(AdInfo info, AdFormat type) {
        // Posting instead of running inline puts all four operations on one handler, so a pause
        // posted after a start sees the entry that start created.
        DownloadQueue.getInstance().handler.post(() -> startDownloadIfAbsent(info, type));
    }

    /**
     * 暂停下载，保留任务以便恢复。
     * 通过 {@link DownloadQueue} 投递执行。
     */
    public void pause(AdInfo info) {
        DownloadQueue.getInstance().handler.post(() -> pauseDownload(info));
    }

    /**
     * 恢复已暂停或失败的下载。
     * 通过 {@link DownloadQueue} 投递执行。
     */
    public void resume(AdInfo info) {
        DownloadQueue.getInstance().handler.post(() -> resumeDownload(info));
    }

    /** 取消下载，清理底层任务与池中条目。 */
    public void cancel(AdInfo info) {
        DownloadQueue.getInstance().handler.post(() -> cancelDownload(info));
    }

    // ==================== 内部方法（运行在 DownloadQueue 的 handler 上） ====================

    private void startDownloadIfAbsent(AdInfo info, AdFormat type) {
        // Requests without appInfo or appInfo.apkUrls are dropped with no entry created and no state
        // reported.
        if (info.appInfo == null || info.appInfo.apkUrls == null) {
            return;
        }

        String commonKey = AdKeyUtil.keyOf(info);
        DownloadEntry existing = downloads.get(commonKey);
        // A missing entry counts as IDLE, so PAUSED, FAILED, CANCELED and absent keys all fall
        // through to a new start.
        DownloadState existingState = (existing != null) ? existing.state : DownloadState.IDLE;

        // 已完成/进行中/正在启动的任务不重复发起
        if (existingState == DownloadState.COMPLETED
                || existingState == DownloadState.DOWNLOADING
                || existingState == DownloadState.STARTING) {
            return;
        }

        Context ctx = contextRef.get();
        // A still-valid cached APK skips the network: the new entry has no task and no EventBus
        // listener, and COMPLETED makes later pause and resume calls on it return early.
        if (ctx != null && ApkFileValidator.isCachedApkValid(ctx, info)) {
            DownloadEntry entry = new DownloadEntry(type, info, commonKey);
            downloads.put(commonKey, entry);
            setState(entry, DownloadState.COMPLETED);
            return;
        }

        doStartDownload(type, info, commonKey);
    }

    /**
     * 暂停下载：通知底层暂停并保留条目，{@link #resumeDownload} 可通过
     * 同一 {@code taskId} 续传。
     */
    private void pauseDownload(AdInfo info) {
        String commonKey = AdKeyUtil.keyOf(info);
        DownloadEntry entry = downloads.get(commonKey);
        // Pausing is accepted only from DOWNLOADING; no entry, or any other state, makes this a
        // no-op with no report.
        if (entry == null || entry.state != DownloadState.DOWNLOADING) {
            return;
        }

        ApkDownloadTask task = entry.task;
        // The state change and the pause report both sit inside this block, so an entry with no
        // task stays DOWNLOADING and nothing is reported.
        if (task != null) {
            // 通知底层暂停
            if (task.taskId != null) {
                // This flag is set here and cleared again in resumeDownload; the coordinator's own
                // job is paused separately below.
                task.cancelled = true;
                DownloadCoordinator coordinator = DownloadCoordinator.getInstance(task.context);
                String taskId = task.taskId;
                // The coordinator keeps two registries under the same taskId: a parallel HTTP job
                // is paused by its flag and status, otherwise a stream job with that id is asked
                // to pause.
                DownloadTask httpJob = coordinator.parallelTasks.get(taskId);
                if (httpJob != null) {
                    // 仅运行中(2)的任务切换为暂停(3)
                    if (httpJob.status == 2) {
                        httpJob.paused.set(true);
                        httpJob.status = 3;
                    }
                } else {
                    StreamDownloadTask job = coordinator.streamTasks.get(taskId);
                    if (job != null) {
                        job.pause();
                    }
                }
                task.onPaused();
            }
            // PAUSED is set even when taskId was null, and the entry is released but stays in the
            // map, which is how resumeDownload finds it.
            setState(entry, DownloadState.PAUSED);
            entry.release();

            // 触发暂停事件上报
            int attemptNo = entry.attempt;
            AdInfo pausedInfo = stateHelper.source.infoOf(commonKey);
            if (pausedInfo != null) {
                DownloadEventReporter.reportDownloadPause(attemptNo, stateHelper.source.typeOf(commonKey), pausedInfo);
            }
        }
    }

    private void resumeDownload(AdInfo info) {
        String commonKey = AdKeyUtil.keyOf(info);
        DownloadEntry entry = downloads.get(commonKey);
        // Only PAUSED and FAILED entries resume; an absent key or any other state is ignored with
        // no report.
        if (entry == null || (entry.state != DownloadState.PAUSED && entry.state != DownloadState.FAILED)) {
            return;
        }

        boolean failed = (entry.state == DownloadState.FAILED);

        // 触发恢复事件上报
        String reason = failed ? "retry_after_error" : "user_resume";
        AdInfo resumedInfo = stateHelper.source.infoOf(commonKey);
        if (resumedInfo != null) {
            DownloadEventReporter.reportDownloadResume(stateHelper.source.typeOf(commonKey), resumedInfo, reason);
        }

        ApkDownloadTask task = entry.task;
        if (task != null) {
            if (task.taskId != null) {
                // The flag that pauseDownload set is cleared before the resume event goes out on
                // the bus.
                task.cancelled = false;
                // 发布恢复事件（事件码 4）
                DownloadResult event = new DownloadResult(
                        new DownloadResult.DownloadResultBuilder(4, task.taskId));
                EventBus.getInstance().post(event);

                // 重新走下载流程，复用同一 taskId，底层从断点续传。
                ApkUrlInfo chosen = task.pickUrl();
                if (chosen != null && !TextUtils.isEmpty(chosen.url)) {
                    String adKey = AdKeyUtil.keyOf(task.adInfo);
                    HttpConfig.Builder builder = new HttpConfig.Builder()
                            .addUrl(Long.MAX_VALUE, chosen.url);
                    builder.sdkVersion = adKey;
                    builder.appId = ApkDownloadTask.cacheDir;
                    builder.connectTimeout = 30000;
                    builder.logEnabled = true;
                    builder.retryEnabled = true;
                    builder.addHeader("User-Agent", UserAgentProvider.Holder.instance.getUserAgent(chosen.url));
                    HttpConfig cfg = builder.build();
                    File dir = new File(ApkDownloadTask.cacheDir);
                    // The cache directory is created on demand because enqueue receives it as its
                    // directory argument.
                    if (!dir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        dir.mkdirs();
                    }
                    DownloadCoordinator coordinator = DownloadCoordinator.getInstance(task.context);
                    String taskId = task.taskId;
                    // 清理已登记的任务，允许同一 taskId 重新入队
                    coordinator.parallelTasks.remove(taskId);
                    coordinator.streamTasks.remove(taskId);
                    coordinator.enqueue(taskId, cfg, dir);
                }
            }

            // DOWNLOADING is set directly, without passing through STARTING, because no new entry
            // or task is created on this path.
            setState(entry, DownloadState.DOWNLOADING);
            return;
        }

        // 底层无任务时回退到完整重发
        doStartDownload(entry.type, info, commonKey);
    }

    /**
     * 取消下载：通知底层取消任务并从池中移除条目。
     * 与暂停不同，取消后条目被完全清理，不可恢复（需重新 startDownload）。
     */
    private void cancelDownload(AdInfo info) {
        String commonKey = AdKeyUtil.keyOf(info);
        DownloadEntry entry = downloads.get(commonKey);
        if (entry == null) {
            return;
        }

        // 通知底层取消
        ApkDownloadTask task = entry.task;
        // Only a task that already has a taskId is cancelled in the coordinator; the entry is
        // released and removed either way.
        if (task != null && task.taskId != null) {
            DownloadCoordinator.getInstance(task.context).cancel(task.taskId);
        }
        entry.release();
        setState(entry, DownloadState.CANCELED);
        // Bus registrations for the key are removed, but the listener object stays cached in
        // eventListeners and doStartDownload adds that same instance again on the next start.
        EventBus.getInstance().removeAllListeners(commonKey);
        // With the entry gone, the next startDownload for this ad sees IDLE and starts afresh, and
        // events still arriving for the key are dropped by handleDownloadEvent.
        downloads.remove(commonKey);
    }

    /**
     * 发起下载核心流程：创建 entry → 注册 EventBus 监听 → start 任务
     */
    public void doStartDownload(AdFormat type, AdInfo info, String commonKey) {
        // A collected context aborts before any entry exists, so the listener sees no state change
        // for this request.
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }

        // Each start replaces any entry already stored under the key, so earlier task, attempt and
        // timing values are not carried over.
        DownloadEntry entry = new DownloadEntry(type, info, commonKey);
        downloads.put(commonKey, entry);
        setState(entry, DownloadState.STARTING);

        try {
            ApkDownloadTask task = new ApkDownloadTask(ctx, info);
            entry.task = task;

            // The lambda captures the key k, so every event it receives goes to
            // handleDownloadEvent for that key, which then looks up whatever entry currently holds
            // it.
            EventBus.getInstance().addListener(commonKey, eventListeners.computeIfAbsent(commonKey,
                    k -> event -> handleDownloadEvent(k, event)));

            // 上报下载发起
            AdInfo requestInfo = stateHelper.source.infoOf(commonKey);
            if (requestInfo != null) {
                DownloadEventReporter.reportDownloadUrl(requestInfo, stateHelper.source.typeOf(commonKey));
            }

            // STARTING moves to DOWNLOADING only after start() returns; an exception while
            // building or starting the task, registering the listener or reporting leaves the
            // entry in the map as FAILED, ready for resumeDownload's retry path.
            task.start();
            setState(entry, DownloadState.DOWNLOADING);

        } catch (Exception e) {
            setState(entry, DownloadState.FAILED);
        }
    }

    /**
     * 处理来自 EventBus 的下载事件：驱动状态机 + 事件上报。
     */
    private void handleDownloadEvent(String commonKey, DownloadResult event) {
        // Events for a key with no entry, such as after cancelDownload removed it, are dropped.
        DownloadEntry entry = downloads.get(commonKey);
        if (entry == null) {
            return;
        }

        // 按事件类型的序号分派
        switch (DownloadEventKind.ordinalOf(event.code)) {
            case 0: {
                // 记录下载开始时间（使用 SystemClock.elapsedRealtime）
                if (entry.startTime < 0) {
                    entry.startTime = android.os.SystemClock.elapsedRealtime();
                }
                AdInfo startInfo = stateHelper.source.infoOf(commonKey);
                if (startInfo != null) {
                    DownloadEventReporter.reportDownloadStart(startInfo, stateHelper.source.typeOf(commonKey));
                }
                break;
            }

            case 1: {
                // 若尚未记录开始时间则补设
                if (entry.startTime < 0) {
                    entry.startTime = android.os.SystemClock.elapsedRealtime();
                }
                // 记录 attempt
                entry.attempt = event.attempt;
                dispatchProgress(event.bytesDownloaded, event.totalBytes, event.attempt, commonKey);
                // 进度上报：直接使用 event 中的数据
                AdInfo progressInfo = stateHelper.source.infoOf(commonKey);
                if (progressInfo != null) {
                    DownloadEventReporter.reportDownloadProgress(
                            progressInfo, stateHelper.source.typeOf(commonKey),
                            entry.attempt,
                            event.bytesDownloaded,
                            event.totalBytes,
                            event.elapsedMillis);
                }
                break;
            }

            // Ordinals 2 and 4 only call release() and leave the state unchanged.
            case 2:
            case 4:
                entry.release();
                break;

            case 3:
                // 恢复事件：若尚未记录开始时间则补设
                if (entry.startTime < 0) {
                    entry.startTime = SystemClock.elapsedRealtime();
                }
                break;

            case 5: {
                setState(entry, DownloadState.COMPLETED);

                // 记录下载成功并上报，附带 appInfo.apkSize 与下载耗时
                AppInfo appInfo = entry.info.appInfo;
                long sizeBytes = appInfo != null ? appInfo.apkSize : 0L;
                // release() runs before durationMillis is read, so the value read includes
                // whatever release() stored; the field is then zeroed so a later completion cannot
                // report the same time again.
                entry.release();
                long duration = entry.durationMillis;
                entry.durationMillis = 0L;
                AdInfo completedInfo = stateHelper.source.infoOf(commonKey);
                if (completedInfo != null) {
                    DownloadEventReporter.reportDownloadFinish(completedInfo, stateHelper.source.typeOf(commonKey),
                            duration, sizeBytes);
                }
                break;
            }

            // Release happens before FAILED is set; a null error message is reported as "Unknown
            // error", and the entry stays in the map for resumeDownload's retry path.
            case 7: {
                entry.release();
                // 记录下载失败并上报
                setState(entry, DownloadState.FAILED);
                int errorCode = event.errorCode;
                String errorMessage = event.errorMessage;
                AdInfo failedInfo = stateHelper.source.infoOf(commonKey);
                if (failedInfo != null) {
                    DownloadEventReporter.reportDownloadError(errorCode, stateHelper.source.typeOf(commonKey), failedInfo,
                            errorMessage == null ? "Unknown error" : errorMessage);
                }
                break;
            }

            // Unlike cancelDownload, a cancel arriving from the bus keeps the entry in the map,
            // and startDownloadIfAbsent treats CANCELED as restartable.
            case 8:
                entry.release();
                setState(entry, DownloadState.CANCELED);
                break;

            default:
                break;
        }
    }

    /**
     * 状态变更：状态不同时通知监听器
     */
    public void setState(DownloadEntry entry, DownloadState newState) {
        // The new state is stored even when it equals the old one, but only a real change is
        // dispatched; for example FAILED to FAILED stays silent while PAUSED to DOWNLOADING
        // notifies once.
        DownloadState oldState = entry.state;
        entry.state = newState;

        if (oldState != newState) {
            dispatchStateChange(entry.key, oldState, newState);
        }
    }

    // ==================== 监听器分发 ====================

    public void dispatchProgress(long downloaded, long total, int attempt, String key) {
        // Callbacks are posted through TaskExecutor.runOnMain, so the listener is called on the
        // main thread and not from this method's stack.
        DownloadEventListener l = this.listener;
        if (l != null) {
            TaskExecutor.runOnMain(() -> notifyProgress(l, key, attempt, downloaded, total));
        }
    }

    public void dispatchStateChange(String key, DownloadState oldState, DownloadState newState) {
        DownloadEventListener l = this.listener;
        if (l != null) {
            TaskExecutor.runOnMain(() -> notifyStateChange(l, key, oldState, newState));
        }
    }

    /**
     * Any Exception thrown by the listener is caught here, so one failing callback does not stop
     * later notifications.
     */
    public static void notifyProgress(DownloadEventListener l, String key, int attempt, long downloaded,
            long total) {
        try {
            l.onProgress(attempt, key);
        } catch (Exception e) {
            // 忽略监听器抛出的异常
        }
    }

    /**
     * Exceptions from onStatus are swallowed the same way as in notifyProgress.
     */
    public static void notifyStateChange(DownloadEventListener l, String key, DownloadState oldState,
            DownloadState newState) {
        try {
            l.onStatus(key, newState);
        } catch (Exception e) {
            // 忽略监听器抛出的异常
        }
    }
}
