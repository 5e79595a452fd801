/*
 * Coordinates a video's cover image with its player. prepare registers callbacks and starts async
 * preparation. fadeOutCover starts playback muted and fades the cover out over 500 ms, but only
 * once both the prepared and attached flags are set and stopped is false. Size changes go to the
 * surface view and, through a listener cast to RewardViewBridge, to the reward video view, which
 * is also told when the video is prepared and started. hideCover removes the cover at once if the
 * player is already playing.
 */
package com.tapsdk.tapad;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频覆盖控制器
 * 用于控制视频封面的显示和隐藏
 * */
public final class VideoCoverController {

    /**
     * 图片覆盖层
     * */
    public final ImageView coverView;

    public final VideoSurfaceView surfaceView;

    /**
     * 播放器
     * */
    public TrackedVideoPlayer playerWrapper;

    /**
     * 用来记录播放器初始状态
     * */
    public final AtomicBoolean attached = new AtomicBoolean(false);

    /**
     * Set by onPrepared; fadeOutCover needs it together with attached.
     */
    public final AtomicBoolean prepared = new AtomicBoolean(false);

    public VideoCoverController(ImageView videoCoverCanvas, VideoSurfaceView surfaceView) {
        this.coverView = videoCoverCanvas;
        this.surfaceView = surfaceView;
    }

    public MediaPlayerWrapper source;
    public boolean stopped = false;

    public interface VideoStateListener {

    }

    public VideoCoverController.VideoStateListener listener;

    /**
     * 播放器准备完毕且 attached 状态就绪后，静音开始播放并淡出封面
     * */
    public void fadeOutCover() {
        if(stopped) return;
        // Until both flags are true this returns without effect, so it must be called again after
        // the later flag is set.
        if(prepared.get() && attached.get()){
            // 静音并开始播放
            if(playerWrapper != null){
                playerWrapper.setVolume(0f,0f);
                playerWrapper.start();
            }
            System.currentTimeMillis();
            // 淡出隐藏
            if(coverView != null){
                coverView.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new HideViewOnAnimationEndListener(this));
            }
            if(this.listener != null){
                // listener must be a RewardViewBridge, or this cast throws ClassCastException.
                RewardViewBridge bridge = (RewardViewBridge) listener;
                if(bridge != null && bridge.videoView.playbackCallback != null)
                {
                    bridge.videoView.playbackCallback.listener.onVideoStarted();
                }
            }
        }
    }

    public void hideCover() {
        if (playerWrapper != null) {
            playerWrapper.delegate.isPlaying();
        }
        try {
            // Any exception from the player, such as isPlaying in an invalid state, is swallowed
            // and the cover is left as it is.
            boolean isPlaying = playerWrapper != null && playerWrapper.delegate.isPlaying();
            if(isPlaying && coverView!=null) {
                coverView.animate().cancel();
                coverView.setAlpha(0f);
                coverView.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            e.getMessage();
        }
    }

    public void prepare() {
        if(playerWrapper==null)return;
        // The error listener returns false, so MediaPlayer treats each error as unhandled.
        playerWrapper.setListeners(this::onPrepared, (mp, what, extra) -> false, this::onVideoSizeChanged);

        playerWrapper.delegate.prepareAsync();
    }

    private void onPrepared(MediaPlayer mp) {
        // 职责：准备
        prepared.set(true);
        playerWrapper.delegate.reset();
        fadeOutCover();
        if (listener != null) {
            RewardViewBridge bridge = (RewardViewBridge) listener;
            if (bridge.videoView.playbackCallback != null) {
                bridge.videoView.playbackCallback.onVideoPrepared(bridge.videoView.currentPosition, bridge.videoView.getDuration());
            }
        }
    }

    private void onVideoSizeChanged(MediaPlayer mp, int aspectRatio, int aspectRatio2) {
        // Ignores callbacks without a positive width and height; the two int arguments are unused,
        // and the size is read from the player instead.
        if (mp!=null && mp.getVideoWidth()>0 && mp.getVideoHeight()>0) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            if (surfaceView != null) {
                surfaceView.setVideoSize(videoWidth, videoHeight);
            }
            if (this.listener != null) {
                RewardViewBridge bridge = (RewardViewBridge) listener;
                bridge.videoView.adjustVideoSize(videoWidth, videoHeight);
            }
        }
    }
}
