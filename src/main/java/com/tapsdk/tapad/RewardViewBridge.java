/*
 * Gives VideoCoverController a handle on the reward screen's video. The bridge holds the
 * RewardVideoView, whose PlaybackCallback forwards preparation to the screen's PlaybackListener.
 * Its adjustVideoSize passes the video's dimensions to the surface view.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;

/**
 * VideoCoverController's listener on a reward screen: through it the cover controller reaches the
 * screen's video, whose playback callback hears the start and the preparation and whose surface
 * takes the video's size.
 */
public final class RewardViewBridge implements VideoCoverController.VideoStateListener {

    /** What the reward screen hears of its video. */
    public interface PlaybackListener {
        void onVideoStarted();

        void onVideoPrepared(int position, int duration);
    }

    public static final class PlaybackCallback {
        public final PlaybackListener listener;

        public PlaybackCallback(PlaybackListener listener) {
            this.listener = listener;
        }

        /**
         * Forwards the position and duration unchanged, so the listener must not be null.
         */
        public void onVideoPrepared(int position, int duration) {
            listener.onVideoPrepared(position, duration);
        }
    }

    /** The reward screen's video: its surface, its callback, where it stands and its length (ms). */
    public static final class RewardVideoView {
        public final VideoSurfaceView surfaceView;
        /**
         * Set after construction, so it may still be null when the view is first used.
         */
        public PlaybackCallback playbackCallback;
        /**
         * Position and duration are written from outside, in milliseconds. getDuration returns the
         * stored value, which is 0 until it is set.
         */
        public int currentPosition;
        public int duration;

        public RewardVideoView(VideoSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
        }

        public int getDuration() {
            return duration;
        }

        /**
         * Only forwards the width and height to the surface view.
         */
        public void adjustVideoSize(int videoWidth, int videoHeight) {
            surfaceView.setVideoSize(videoWidth, videoHeight);
        }
    }

    public final RewardVideoView videoView;

    public RewardViewBridge(RewardVideoView videoView) {
        this.videoView = videoView;
    }
}
