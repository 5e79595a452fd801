/*
 * Counts down a reward video on the main-thread Handler, one tick per 1000 ms. start posts this
 * Runnable, and each run takes a tick off remainingTime and drives the PlayableDialog reached
 * through the listener. On each tick it reports view progress at pending whole-second points, asks
 * for reward checking once at 90% of incentiveTime and grants the reward at 100%, then passes the
 * time left to the tick callback. Once remainingTime is no longer positive, the next run ends the
 * countdown and grants the reward if not yet granted. stop removes pending ticks but keeps
 * remainingTime, so start resumes from there.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.HashMap;
import java.util.List;

public final class RewardTimer implements Runnable {
    public TimerListener listener;
    /**
     * active stops start from posting twice; stopped makes a tick that was already taken from the
     * queue exit without doing anything.
     */
    public volatile boolean active = false;
    public volatile boolean stopped = true;
    public Handler handler = new Handler(Looper.getMainLooper());
    public final long tickInterval;
    public final long totalDuration;
    public long remainingTime;

    public interface TimerListener {
    }

    public RewardTimer(long totalDuration) {
        this.totalDuration = totalDuration;
        this.remainingTime = totalDuration;
        this.tickInterval = 1000L;
    }

    /**
     * Starts or resumes ticking from the remaining time.
     */
    public final void start() {
        if (active) {
            return;
        }
        active = true;
        stopped = false;
        // The first tick comes one interval after start, not at once.
        handler.postDelayed(this, tickInterval);
    }

    /**
     * Pauses ticking; start resumes it.
     */
    public final void stop() {
        stopped = true;
        active = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (stopped) {
            return;
        }

        long remaining = remainingTime;
        if (remaining > 0L) {
            long left = remaining - tickInterval;
            remainingTime = left;
            // The listener must be a DelegatingCallback, or this cast throws ClassCastException.
            DelegatingCallback callback = (DelegatingCallback) listener;
            PlayableDialog controller = callback.delegate;
            controller.remainingTime = left;
            long elapsed = controller.totalDuration - left;
            // 已播放时长按整秒对齐
            long elapsedSeconds = elapsed / 1000L * 1000L;
            if (controller.pendingProgressPoints.contains(elapsedSeconds)) {
                if (!controller.finishReported) {
                    // Removing the point means each progress point is reported once; after
                    // finishReported turns true, no later points are reported.
                    controller.pendingProgressPoints.remove(elapsedSeconds);
                    HashMap map = new HashMap<>();
                    controller.finishReported = elapsed >= controller.adInfo.incentiveTime * 1000L;
                    // At zero seconds the duration key is left out and only the finished flags are
                    // sent.
                    if (0L != elapsedSeconds) {
                        map.put("duration", "" + elapsedSeconds);
                    }
                    map.put("is_finished", "" + (controller.finishReported ? 1 : 0));
                    map.put("finished", "" + (controller.finishReported ? 1 : 0));
                    AdInfo info = controller.adInfo;
                    List<String> videoViewMonitorUrls = info.videoViewMonitorUrls;
                    List<DynamicHeader> videoViewMonitorHeaderListWrapper = info.getVideoViewMonitorHeaderListWrapper();
                    MonitorUrlReporter.report(videoViewMonitorUrls, map, videoViewMonitorHeaderListWrapper);
                }
            }
            AdInfo adInfo = controller.adInfo;
            // 播放到激励时长的 90% 时提前发起奖励校验
            if (elapsed >= (int) (adInfo.incentiveTime * 0.9F * 1000.0F) && !controller.rewardRequested) {
                controller.rewardRequested = true;
                RewardResultHandler resultHandler = new RewardResultHandler();
                controller.rewardService.verifyReward(controller.adRequest, adInfo).subscribe(new RewardObserver(resultHandler));
            }
            if (elapsed >= controller.adInfo.incentiveTime * 1000L && !controller.rewardReached) {
                controller.rewardReached = true;
                // Status 3 is kept as it is; any other status becomes 2 when the reward is
                // reached.
                if (controller.status != 3) {
                    controller.status = 2;
                }
                controller.rewardListener.onRewardGranted();
            }
            controller.rewardListener.onCountdownTick(left);
            // The timer keeps posting after the reward until remainingTime is no longer positive.
            handler.postDelayed(this, tickInterval);
        } else {
            // This branch does not post again, so the countdown ends here; a later start runs this
            // branch again at the next tick.
            active = false;
            remainingTime = 0L;

            DelegatingCallback callback = (DelegatingCallback) listener;
            PlayableDialog controller = callback.delegate;
            if (!controller.rewardReached) {
                controller.rewardReached = true;
                if (controller.status != 3) {
                    controller.status = 2;
                }
                if (!controller.finishReported) {
                    // controller.remainingTime still holds the value from the last tick, so this
                    // reports the elapsed time at that tick, rounded down to whole seconds.
                    long duration = (controller.totalDuration - controller.remainingTime) / 1000L * 1000L;
                    HashMap map = new HashMap<>();
                    map.put("duration", "" + duration);
                    map.put("is_finished", "1");
                    map.put("finished", "1");
                    AdInfo info = controller.adInfo;
                    List<String> videoViewMonitorUrls = info.videoViewMonitorUrls;
                    List<DynamicHeader> videoViewMonitorHeaderListWrapper = info.getVideoViewMonitorHeaderListWrapper();
                    MonitorUrlReporter.report(videoViewMonitorUrls, map, videoViewMonitorHeaderListWrapper);
                    controller.finishReported = true;
                }
                controller.rewardListener.onRewardGranted();
            }
        }
    }
}
