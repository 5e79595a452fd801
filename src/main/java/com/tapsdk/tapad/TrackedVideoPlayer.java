/*
 * Wraps another VideoPlayer and forwards each call to it, while tracking playback state in its own
 * fields and reporting analytics events through AdSdkCore. setListeners wraps the caller's
 * prepared and error listeners, so those events are reported before the caller's handlers run.
 * setDataSource, start, pause and setVolume report the other events directly. A timestamp set by
 * one call feeds durations computed in later calls: loadStartTime from setListeners, playStartTime
 * from the first start, and pauseStartTime from each pause. Exceptions thrown while reporting are
 * swallowed so that playback calls continue.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放追踪装饰器
 *
 * 包装 VideoPlayer 接口实现，在视频播放过程中自动上报分析事件：
 * - 设置数据源（调用 setDataSource）
 * - 视频准备完成（onPrepared 触发）
 * - 视频出错（onError 触发）
 * - 首次播放（调用 start）
 * - 暂停播放（调用 pause）
 * - 恢复播放（从暂停调用 start）
 * - 音量变化（setVolume 值改变时）
 *
 * 所有事件自动注入 request_id / track_id / ad_type 三个关联 ID。
 * 暂停时长、播放时长等关键指标自动计算。
 * 音量比较使用 0.01f 容差，避免浮点抖动导致的误报。
 * pause() 仅在 playing=true 时才执行，避免对已暂停状态重复上报。
 */
public final class TrackedVideoPlayer implements VideoPlayer {

    /**
     * Does the actual playback; isPlaying is answered by the delegate, not by the local playing
     * flag.
     */
    public final VideoPlayer delegate;
    public final String requestId;
    public final String trackId;
    public final String adType;

    // 视频 URL（setDataSource 时记录）
    public String videoUrl;
    // 第一次播放标记，用于区分首次播放和恢复播放
    public boolean firstStart = true;
    // 播放状态标记，用于防止重复暂停
    public boolean playing = false;
    // 播放开始时间戳（毫秒）
    public long playStartTime;
    // 暂停开始时间戳（毫秒）
    public long pauseStartTime;
    // 视频加载起始时间戳（毫秒）
    public long loadStartTime;
    // 累计暂停时长（毫秒）
    public long totalPauseMs = 0;
    // 当前左声道音量
    public float volumeLeft = 1.0f;
    // 当前右声道音量
    public float volumeRight = 1.0f;
    // 视频时长（毫秒），onPrepared 后获取
    public int videoDurationMs = 0;
    // 视频宽度，onPrepared 后获取
    public int videoWidth = 0;
    // 视频高度，onPrepared 后获取
    public int videoHeight = 0;

    public TrackedVideoPlayer(VideoPlayer delegate, String requestId, String trackId, String adType) {
        this.delegate = delegate;
        this.requestId = requestId;
        this.trackId = trackId;
        this.adType = adType;
    }

    @Override
    public void setListeners(MediaPlayer.OnPreparedListener onPreparedListener,
                              MediaPlayer.OnErrorListener onErrorListener,
                              MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        loadStartTime = System.currentTimeMillis();
        MediaPlayer.OnPreparedListener wrappedPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If mp is null or a getter throws, the earlier values remain (0 at first), and
                // the load report then leaves them out because it adds only positive values.
                if (mp != null) {
                    try {
                        videoDurationMs = mp.getDuration();
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();
                    } catch (Exception ignore) { }
                }
                // The load event goes out before the caller's listener runs, so it is reported
                // ahead of any start() the caller makes inside onPrepared.
                onVideoLoadComplete();
                // Forward to the original listener
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        };
        MediaPlayer.OnErrorListener wrappedErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoLoadFailed(what, extra);
                if (onErrorListener != null) {
                    return onErrorListener.onError(mp, what, extra);
                }
                // With no caller listener this returns false, which MediaPlayer treats as an
                // unhandled error.
                return false;
            }
        };
        // The size-changed listener is passed through without being wrapped.
        this.delegate.setListeners(wrappedPreparedListener, wrappedErrorListener, onVideoSizeChangedListener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Completion is not tracked, so playing stays true afterwards and a later pause() is still
        // forwarded and reported.
        delegate.setOnCompletionListener(listener);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // The URL is stored before the event so that the event carries it; a null uri gives a null
        // video_url and later an "unknown" format.
        videoUrl = (uri != null ? uri.toString() : null);
        // The event is sent before the delegate call, so it goes out even if the delegate throws
        // IOException.
        onVideoLoadStart();
        delegate.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() {
        delegate.prepareAsync();
    }

    @Override
    public void start() {
        // The flag is read before anything changes so that a start() while already playing reports
        // nothing. If delegate.start throws, playing and firstStart stay unchanged.
        boolean wasPlaying = playing;
        delegate.start();
        playing = true;
        if (firstStart) {
            firstStart = false;
            onVideoPlayStart();
        } else if (!wasPlaying) {
            // A zero pauseStartTime means no pause has been seen yet. For example, a pause at
            // t=10000 and a resume at t=13000 add 3000 to totalPauseMs, and this happens before
            // the resume event, so that event's played_duration already excludes the pause.
            if (pauseStartTime > 0) {
                totalPauseMs += (System.currentTimeMillis() - pauseStartTime);
            }
            onVideoPlayResume();
        }
    }

    @Override
    public void pause() {
        // A pause while not playing is neither forwarded to the delegate nor reported.
        if (playing) {
            delegate.pause();
            playing = false;
            onVideoPlayPause();
        }
    }

    @Override
    public void reset() {
        // Timestamps and volumes are kept, totalPauseMs is cleared, and the next start() is
        // reported as a first start again.
        delegate.reset();
        playing = false;
        firstStart = true;
        totalPauseMs = 0;
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The comparison is against the last reported values, so small steps add up. Going from
        // 1.0 to 0.995 sends nothing, and a later 0.98 sends one event with an old volume of 1.0
        // and a new volume of 0.98.
        if (Math.abs(leftVolume - volumeLeft) > 0.01f || Math.abs(rightVolume - volumeRight) > 0.01f) {
            float oldVolume = (volumeLeft + volumeRight) / 2.0f;
            volumeLeft = leftVolume;
            volumeRight = rightVolume;
            float newVolume = (leftVolume + rightVolume) / 2.0f;
            onVolumeChange(newVolume, oldVolume);
        }
        // The delegate receives every volume, whether or not an event was sent.
        delegate.setVolume(leftVolume, rightVolume);
    }

    // ===== 事件上报 =====

    /**
     * 调用 setDataSource 时上报，记录视频 URL 和视频类型
     */
    private void onVideoLoadStart() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            params.put("video_url", videoUrl);
            // 推断视频类型（横屏/竖屏/未知）
            String videoType = "unknown";
            // The landscape check comes first, so an adType such as "reward_landscape", or one
            // containing both words, gives "horizontal".
            if (adType != null && adType.toLowerCase().contains("landscape")) {
                videoType = "horizontal";
            } else if (adType != null && adType.toLowerCase().contains("portrait")) {
                videoType = "vertical";
            }
            params.put("video_type", videoType);
            AdSdkCore.getInstance().reportTimestampedEvent("ee77cdf1", params);
        } catch (Exception ignore) {}
    }

    /**
     * onPrepared 回调触发时上报
     * 记录加载耗时、视频时长、视频尺寸和格式
     */
    private void onVideoLoadComplete() {
        try {
            long loadDuration = System.currentTimeMillis() - loadStartTime;
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            params.put("load_duration", loadDuration);
            // A duration of zero, or a width or height of zero, means the values were never read,
            // so they are left out of the report.
            if (videoDurationMs > 0) {
                params.put("video_duration", videoDurationMs);
            }
            if (videoWidth > 0 && videoHeight > 0) {
                params.put("video_width", videoWidth);
                params.put("video_height", videoHeight);
            }
            // 推断视频格式（mp4/m3u8/webm/mov/unknown）
            String format = detectFormat(videoUrl);
            params.put("video_format", format);
            AdSdkCore.getInstance().reportTimestampedEvent("65cd374d", params);
        } catch (Exception ignore) {}
    }

    /**
     * onError 回调触发时上报
     * 记录错误码、错误详情和错误描述
     */
    private void onVideoLoadFailed(int errorCode, int extra) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            params.put("error_code", errorCode);
            params.put("error_extra", extra);
            params.put("error_message", describeError(errorCode, extra));
            AdSdkCore.getInstance().reportTimestampedEvent("05837947", params);
        } catch (Exception ignore) {}
    }

    /**
     * 首次播放（调用 start）时上报
     * 记录视频 URL、是否自动播放、视频时长和初始音量状态
     */
    private void onVideoPlayStart() {
        // The timestamp is set outside the try block, so later duration figures still work even if
        // this report fails.
        playStartTime = System.currentTimeMillis();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            params.put("video_url", videoUrl);
            params.put("is_auto_play", true);
            if (videoDurationMs > 0) {
                params.put("video_duration", videoDurationMs);
            }
            // 当前音量状态
            float currentVolume = (volumeLeft + volumeRight) / 2.0f;
            // The state is 1 only when the average of both channels is above 0.01; for example,
            // volumes of 0 and 0.01 average 0.005 and give 0.
            params.put("initial_volume_state", currentVolume > 0.01f ? 1 : 0);
            AdSdkCore.getInstance().reportTimestampedEvent("d51a848b", params);
        } catch (Exception ignore) {}
    }

    /**
     * 暂停播放（调用 pause）时上报
     * 记录已播放时长（总时长 - 累计暂停时长）和暂停原因
     */
    private void onVideoPlayPause() {
        // Set before the report is built, for the same reason as playStartTime.
        pauseStartTime = System.currentTimeMillis();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            // totalPauseMs does not yet include the current pause, since it is added only on
            // resume. Starting at 1000 with 3000 ms of earlier pauses and pausing at 11000 gives
            // 11000 - 1000 - 3000 = 7000.
            long playedDuration = playStartTime > 0 ? (System.currentTimeMillis() - playStartTime - totalPauseMs) : 0;
            params.put("played_duration", playedDuration);
            params.put("pause_reason", "user_action");
            AdSdkCore.getInstance().reportTimestampedEvent("39be1f99", params);
        } catch (Exception ignore) {}
    }

    /**
     * 从暂停状态恢复播放（调用 start）时上报
     * 记录已播放时长和暂停时长
     */
    private void onVideoPlayResume() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            long playedDuration = playStartTime > 0 ? (System.currentTimeMillis() - playStartTime - totalPauseMs) : 0;
            long pauseDuration = pauseStartTime > 0 ? (System.currentTimeMillis() - pauseStartTime) : 0;
            params.put("played_duration", playedDuration);
            params.put("pause_duration", pauseDuration);
            AdSdkCore.getInstance().reportTimestampedEvent("80861c59", params);
        } catch (Exception ignore) {}
    }

    /**
     * 音量变化时上报
     * 记录新音量、音量状态、是否静音和变化类型
     */
    private void onVolumeChange(float newVolume, float oldVolume) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("request_id", requestId);
            params.put("track_id", trackId);
            params.put("ad_type", adType);
            params.put("volume_state", newVolume > 0.01f ? 1 : 0);
            params.put("volume_level", (double) newVolume);
            params.put("is_muted", newVolume <= 0.01f);
            // 判断变化类型（静音/取消静音/调整音量）
            String changeType;
            // A change across the 0.01 threshold counts as a mute or an unmute. Going from 0.5 to
            // 0 is "mute", from 0 to 0.3 is "unmute", and from 0.5 to 0.3 is "adjust".
            if (oldVolume > 0.01f && newVolume <= 0.01f) {
                changeType = "mute";
            } else if (oldVolume <= 0.01f && newVolume > 0.01f) {
                changeType = "unmute";
            } else {
                changeType = "adjust";
            }
            params.put("change_type", changeType);
            AdSdkCore.getInstance().reportTimestampedEvent("0656ac2f", params);
        } catch (Exception ignore) {}
    }

    // ===== 工具方法 =====

    /**
     * 将 MediaPlayer 的错误码和附加码转换为可读描述
     */
    public static String describeError(int what, int extra) {
        String whatStr;
        // Only two 'what' codes have names; every other code is shown as a number. For example,
        // describeError(1, -1004) returns "MEDIA_ERROR_UNKNOWN: IO_ERROR (network/file)", and
        // describeError(200, 7) returns "ERROR_200: EXTRA_7".
        switch (what) {
            case 1:  whatStr = "MEDIA_ERROR_UNKNOWN"; break;
            case 100: whatStr = "MEDIA_ERROR_SERVER_DIED"; break;
            default: whatStr = "ERROR_" + what; break;
        }
        String extraStr;
        switch (extra) {
            case -1004:      extraStr = "IO_ERROR (network/file)"; break;
            case -1007:      extraStr = "MALFORMED_DATA"; break;
            case -1010:      extraStr = "UNSUPPORTED_FORMAT"; break;
            case -110:       extraStr = "TIMED_OUT"; break;
            case -19:        extraStr = "DEVICE_NOT_FOUND"; break;
            case -38:        extraStr = "PERMISSION_DENIED"; break;
            case -22:        extraStr = "INVALID_ARGUMENT"; break;
            case -1:         extraStr = "GENERAL_ERROR"; break;
            case 0:
            // A zero and Integer.MIN_VALUE share the same label.
            case Integer.MIN_VALUE: extraStr = "NO_EXTRA_INFO"; break;
            case 804:        extraStr = "HTTP_FORBIDDEN_OR_NOT_FOUND"; break;
            case 805:        extraStr = "HTTP_SERVER_ERROR"; break;
            default:
                extraStr = "EXTRA_" + extra;
                break;
        }
        return whatStr + ": " + extraStr;
    }

    /**
     * 根据 URL 后缀推断视频格式（mp4/m3u8/webm/mov/unknown）
     * 用于上报 video_format 参数
     */
    public static String detectFormat(String url) {
        if (url == null) return "unknown";
        // Suffixes are checked against the lowercased full URL first, and the query patterns come
        // after. For example, "a.MP4" gives "mp4" and "a.mp4?t=1" gives "mp4", while "a.webm?t=1"
        // or "a.mp4#t" give "unknown".
        String lower = url.toLowerCase();
        if (lower.endsWith(".mp4")) return "mp4";
        if (lower.endsWith(".m3u8")) return "m3u8";
        if (lower.endsWith(".webm")) return "webm";
        if (lower.endsWith(".mov")) return "mov";
        // Check for common patterns with query params
        if (lower.contains(".mp4?")) return "mp4";
        if (lower.contains(".m3u8?")) return "m3u8";
        return "unknown";
    }
}
