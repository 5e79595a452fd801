/*
 * Download progress listener for a rewarded ad that sends throttled progress, pause, resume and
 * finish events through DownloadEventReporter. It also adds up the time spent between the first
 * progress or a resume and the next pause or completion. All callbacks synchronize on the instance
 * and stop acting once finished is set. The finish report carries that total and appId, which is
 * taken from the app info's apkSize.
 */
package com.tapsdk.tapad;

import android.os.SystemClock;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

/**
 * 激励视频广告的进度与时长追踪器：累计进行中的时长，并上报进度、暂停、恢复与完成事件。
 */
public final class VideoPlaybackTracker implements DownloadManager.ProgressListener {

    public final AdSource source;
    public final long appId;

    /**
     * -1 means no interval is being timed; otherwise this holds the elapsedRealtime at which the
     * current interval began.
     */
    public long resumedAtMs = -1;
    public long playDurationMs = 0;
    public Integer lastProgress = null;
    public boolean paused = false;
    public boolean finished = false;

    private static final long PROGRESS_THROTTLE_MS = 500L;
    public long lastProgressTimeMs = -1;

    public interface AdSource {
    }

    public static final class AdInfoSource implements AdSource {
        public final AdInfo adInfo;
        public AdInfoSource(AdInfo adInfo) { this.adInfo = adInfo; }
    }

    public VideoPlaybackTracker(AdInfo adInfo, AdInfoSource source) {
        this.source = source;
        AppInfo ai = adInfo.appInfo;
        // A missing appInfo makes appId 0.
        this.appId = ai != null ? ai.apkSize : 0;
    }

    public final void accumulatePlayTime() {
        if (resumedAtMs >= 0) {
            // A non-positive elapsed time adds nothing, and the interval is always closed by
            // resetting to -1.
            long elapsed = SystemClock.elapsedRealtime() - resumedAtMs;
            if (elapsed > 0) {
                playDurationMs += elapsed;
            }
            resumedAtMs = -1;
        }
    }

    // ---- ProgressListener ----

    @Override
    public void onProgress(float progress, long max, long downloaded, long speed) {
        synchronized (this) {
            if (finished) return;
            // Example: 0.457 becomes 45. Values are capped at 99, so 100 never reaches this report
            // path, and completion is signalled only by onCompleted.
            int progressInt = Math.min(99, (int) (progress * 100));
            long currentTime = System.currentTimeMillis();
            boolean isProgressChanged = (lastProgress == null || lastProgress != progressInt);

            // An update is dropped if the percent is unchanged or less than 500 ms have passed
            // since the last accepted update, measured on wall-clock time.
            if (!isProgressChanged
                    || (lastProgressTimeMs >= 0 && currentTime - lastProgressTimeMs < PROGRESS_THROTTLE_MS)) {
                return;
            }
            lastProgressTimeMs = currentTime;
            lastProgress = progressInt;

            // The first accepted update after construction or a pause starts timing if no interval
            // is open.
            if (resumedAtMs < 0) {
                resumedAtMs = SystemClock.elapsedRealtime();
            }

            // Only multiples of 10 are reported, so a percent skipped by throttling or a jump,
            // such as 9 to 11, never triggers that report.
            if (progressInt % 10 == 0) {
                DownloadEventReporter.reportDownloadProgress(
                        ((AdInfoSource) source).adInfo,
                        AdFormat.RewardedAd,
                        progressInt, max, downloaded, speed);
            }
        }
    }

    @Override
    public synchronized void onCompleted() {
        if (finished) return;
        // finished is set before anything else, so any later progress, pause, resume or completion
        // call does nothing.
        finished = true;
        accumulatePlayTime();

        // 上报累计时长
        long playDuration = playDurationMs;
        playDurationMs = 0;
        reportCompleted(playDuration, appId);
    }

    @Override
    public synchronized void onPaused() {
        if (finished || paused) return;
        paused = true;
        accumulatePlayTime();
        // Before any accepted progress the pause is reported at 0.
        int progress = lastProgress != null ? lastProgress : 0;
        DownloadEventReporter.reportDownloadPause(
                progress, AdFormat.RewardedAd,
                ((AdInfoSource) source).adInfo);
    }

    @Override
    public synchronized void onResumed() {
        // Resume acts only after a pause, so repeated or unpaired resumes send no duplicate
        // events.
        if (finished || !paused) return;
        paused = false;
        DownloadEventReporter.reportDownloadResume(
                AdFormat.RewardedAd, ((AdInfoSource) source).adInfo, "user_resume");
        if (resumedAtMs < 0) {
            resumedAtMs = SystemClock.elapsedRealtime();
        }
    }

    private void reportCompleted(long playDuration, long appId) {
        // The constructor accepts only AdInfoSource for the final source field, so the casts in
        // this class always hold.
        DownloadEventReporter.reportDownloadFinish(
                ((AdInfoSource) source).adInfo,
                AdFormat.RewardedAd, playDuration, appId);
    }
}
