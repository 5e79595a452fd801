/*
 * Plays an ad video on a SurfaceView, starts it once preparation and the control flags allow, and
 * offers a mute toggle that defaults to muted. prepareVideo builds a MediaPlayerWrapper and a
 * TrackedVideoPlayer tagged "Interstitial", sets the data source, binds the surface to the
 * wrapper's MediaPlayer when it is created, and registers prepared, error and size listeners. On
 * prepare, handlePrepared applies the sound state, reports exposure and view monitor URLs,
 * replaces the cover with the video and notifies the PlaybackCallback. Setup and prepare failures
 * go to callback.onError.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * 视频控制器，管理视频播放、封面、点击事件和状态
 */
public final class VideoAdController {
    public final Context context; // 上下文
    public final VideoSurfaceView videoView; // 视频视图
    public final ImageView coverImage; // 封面图
    public final FrameLayout playerContainer; // 播放器容器
    public final FrameLayout soundToggleArea; // 声音切换区域
    public final ImageView soundIcon; // 声音图标
    public final PlaybackCallback callback; // 播放回调

    /**
     * Should be set before prepareVideo so the player gets the request and track ids; startIfReady
     * does nothing while it is null.
     */
    public AdInfo currentAd; // 当前广告信息
    public TrackedVideoPlayer videoPlayer; // 视频播放器
    public MediaPlayerWrapper mediaPlayerHolder; // 媒体播放器
    // 0为静音， 1为有声
    public int soundState = 0; // 声音状态
    /**
     * When false, startIfReady never starts playback.
     */
    public boolean autoPlay = true; // 自动播放标志
    public boolean prepared = false; // 准备就绪标志
    public boolean surfaceReady = false; // SurfaceView 是否已就绪
    /**
     * Once true, startIfReady returns immediately.
     */
    public volatile boolean released = false; // 资源释放标志
    public boolean paused = false; // 暂停标志

    public VideoAdController(Context context, VideoSurfaceView videoView, ImageView coverImage,
            FrameLayout playerContainer, FrameLayout soundToggleArea, ImageView soundIcon, PlaybackCallback callback) {
        this.context = context;
        this.videoView = videoView;
        this.coverImage = coverImage;
        this.playerContainer = playerContainer;
        this.soundToggleArea = soundToggleArea;
        this.soundIcon = soundIcon;
        this.callback = callback;
        // The sound toggle is wired at construction, so it works even before any video is
        // prepared.
        setupClickListener();
    }

    /**
     * 设置点击监听器
     */
    public void setupClickListener() {
        soundToggleArea.setOnClickListener(this::toggleSound);
    }

    /**
     * 准备视频播放
     * 
     * @param url 视频 URL
     */
    public void prepareVideo(String url) {
        try {
            MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
            // The request id is null when there is no ad or no track-back data.
            String resourceUri = currentAd != null && currentAd.trackBackData != null
                    ? currentAd.trackBackData.requestId
                    : null;
            String trackId = currentAd != null ? currentAd.trackId : null;
            TrackedVideoPlayer trackedPlayer = new TrackedVideoPlayer(mediaPlayer, resourceUri, trackId, "Interstitial");
            // The fields point to the new player before the data source is set, so a prepared
            // event from an older player fails the identity check in handlePrepared.
            videoPlayer = trackedPlayer;
            mediaPlayerHolder = mediaPlayer;
            try {
                // A bad URL reports the error and returns before any surface callback or player
                // listener is registered.
                trackedPlayer.setDataSource(context, Uri.parse(url));
            } catch (Exception e) {
                e.getMessage();
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The wrapper is read when the surface is created, so the display binds to
                    // whichever wrapper is current at that moment.
                    MediaPlayerWrapper wrapper = mediaPlayerHolder;
                    if (wrapper != null) {
                        if (wrapper.mediaPlayer == null) {
                            try {
                                wrapper.mediaPlayer = new MediaPlayer();
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            wrapper.mediaPlayer.setDisplay(holder);
                        } catch (Exception setDisplayEx) {
                            throw setDisplayEx;
                        }
                    }
                    surfaceReady = true;
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    surfaceReady = false;
                }
            });
            trackedPlayer.setListeners(
                    mp -> handlePrepared(trackedPlayer, mp),
                    (mp, what, extra) -> {
                        return false;
                    },
                    (mp, width, height) -> {
                        // Zero sizes are ignored; a 1280 by 720 video is passed on unchanged to
                        // setVideoSize.
                        if (mp != null && mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                            int currentWidth = mp.getVideoWidth();
                            int currentHeight = mp.getVideoHeight();
                            videoView.setVideoSize(currentWidth, currentHeight);
                        }
                    });
        } catch (Exception e) {
            e.getMessage();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * 启动视频播放（如果准备就绪）
     */
    public void startIfReady() {
        // Each guard returns without starting; playback starts only when prepared, autoPlay is on,
        // a player exists and it is not already playing. Ads without videos never start.
        if (released)
            return;
        if (paused)
            return;
        if (currentAd == null)
            return;
        if (currentAd.materialInfo.videos.isEmpty())
            return;
        if (prepared && autoPlay && videoPlayer != null && !videoPlayer.delegate.isPlaying()) {
            videoPlayer.start();
        }
    }

    /**
     * 处理视频准备完成事件
     * 
     * @param trackedPlayer 跟踪的播放器
     * @param mp            媒体播放器
     */
    private void handlePrepared(TrackedVideoPlayer trackedPlayer, MediaPlayer mp) {
        // Synchronized, and ignores events from any player that a later prepareVideo call has
        // replaced.
        synchronized (this) {
            if (videoPlayer != trackedPlayer)
                return;
            try {
                prepared = true;
                trackedPlayer.delegate.reset();
                startIfReady();
                // soundState 1 sets both channels to 1f; the default 0 mutes both channels.
                if (videoPlayer != null)
                    videoPlayer.setVolume(soundState == 1 ? 1f : 0f, soundState == 1 ? 1f : 0f);

                // 先视频准备完毕，再渲染视频第一帧，最后显示视频
                if (videoPlayer == trackedPlayer) {
                    if (currentAd != null) {
                        // 视频有效露出上报
                        reportTrackEvent();
                        if (this.currentAd.videoViewMonitorUrls != null) {
                            // View monitor URLs are sent with null extras and the ad's own header
                            // list.
                            MonitorUrlReporter.InstanceHolder.INSTANCE.report(currentAd.videoViewMonitorUrls, null,
                                    currentAd.getVideoViewMonitorHeaderListWrapper());
                        }
                    }

                    // The video becomes visible and the cover is hidden only after this point, so
                    // the cover shows until preparation finishes.
                    playerContainer.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    trackedPlayer.delegate.prepareAsync();
                    // Notify ready to parent
                    if (callback != null) {
                        callback.onPrepared();
                    }
                }
            } catch (RuntimeException e) {
                // Clearing prepared keeps startIfReady from starting this player after the
                // failure.
                prepared = false;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * 切换声音状态
     * 
     * @param v 视图
     */
    private void toggleSound(View v) {
        // 切换声音状态
        if (soundState == 0) {
            soundState = 1;
            if (videoPlayer != null)
                videoPlayer.setVolume(1f, 1f);
        } else {
            soundState = 0;
            if (videoPlayer != null)
                videoPlayer.setVolume(0f, 0f);
        }
        // 更新图标
        soundIcon.setImageResource(soundState == 1 ? R.drawable.tapad_ic_sound_on : R.drawable.tapad_ic_sound_off);
    }

    /**
     * 播放回调接口
     */
    public interface PlaybackCallback {
        /**
         * Receives data source, setup and prepare-time runtime failures.
         */
        void onError(Exception e);

        void onPrepared();
    }

    /**
     * Requires currentAd to be non-null. Does nothing without an exposure tracker. The custom event is
     * sent only when trackBackData exists, but view tracking runs either way.
     */
    public void reportTrackEvent() {
        TapADTrackerObject tracker = currentAd.tapADTrackerObject;
        if (tracker == null || tracker.exposureTracker == null) {
            return;
        }

        if (currentAd.trackBackData != null) {
            HashMap<String, Object> extra = new HashMap<>();
            // The extras are constant strings, sent unchanged for every ad that reaches this
            // method.
            extra.put("render_type", "interstitial_graphic_portrait");
            extra.put("orientation", "portrait");
            extra.put("material_type", "video");
            AdSdkCore.getInstance().reportCustomEvent(
                    extra,
                    currentAd.trackBackData.requestId,
                    currentAd.trackId
            );
        }

        // Exposure is tracked against the video view itself, not the cover or the container.
        tracker.exposureTracker.trackExposure(videoView);
    }

}
