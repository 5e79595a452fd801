/*
 * Plays the first video of a feed ad on a SurfaceView that is stacked under a cover image and a
 * volume button. bindAd sets the ad, loads the cover and takes the volume from the shared state.
 * startPlay builds a TrackedVideoPlayer around a MediaPlayerWrapper the first time it is called,
 * and starts it once the player is prepared; playWhenPrepared remembers a play request made before
 * preparation. stopPlay drops that request and pauses, and destroy releases the player. The
 * surface callbacks attach the display when the surface arrives after the player exists, and pause
 * playback when the surface goes.
 */
package com.tapsdk.tapad.internal.feed.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.ExposureHandler;
import com.tapsdk.tapad.FeedAdImpl;
import com.tapsdk.tapad.MediaPlayerWrapper;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.TrackedVideoPlayer;
import com.tapsdk.tapad.VolumeState;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.VideoInfo;

/**
 * The video of a feed ad: its cover until it plays, the surface it plays on and the volume
 * button. The player is made on the first play and released by destroy. Plays are refused while
 * play is forbidden (by the host or the visibility tracker); the volume follows the shared
 * VolumeState (1 sound on, 0 muted).
 */
public class FeedAdVideoView extends FrameLayout {
    public FeedAdImpl feedAd;
    public TrackedVideoPlayer player;
    public VideoSurfaceView playerView;
    public MediaPlayer.OnPreparedListener playerCallback;
    public TapFeedAd.VideoAdListener videoAdListener;
    public VolumeState volumeState;
    /**
     * Local copy of the shared VolumeState value, taken at bind time and on each toggle, so
     * changes another view makes to the shared state are not seen here until then.
     */
    public int volumeValue;
    public VideoOption videoOption;
    public ExposureHandler exposureHandler;
    public final ImageView coverView;
    public final ImageView volumeIcon;
    public boolean forbiddenPlay;
    /**
     * Only stored and returned by its getter in this class.
     */
    public boolean inUserController;
    /**
     * Set by the prepare callback and reset only by destroy, so a paused player that was prepared
     * can start again at once.
     */
    public boolean prepared;
    /**
     * Set by startPlay and cleared by stopPlay. When the prepare callback finds it false, the
     * prepared video stays unstarted.
     */
    public boolean playWhenPrepared;
    public boolean volumeVisible = true;

    public FeedAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface is added first, so the cover and the volume icon, added later, draw on top
        // of it (-1 is MATCH_PARENT).
        playerView = new VideoSurfaceView(context);
        addView(playerView, new LayoutParams(-1, -1, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(-1, -1));
        volumeIcon = new ImageView(context);
        // The icon is 28 dp square in the bottom-end corner, inset 6 dp from the right and bottom
        // edges.
        int size = DensityUtils.dpToPx(28);
        LayoutParams iconParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        iconParams.setMargins(0, 0, DensityUtils.dpToPx(6), DensityUtils.dpToPx(6));
        addView(volumeIcon, iconParams);
        volumeIcon.setOnClickListener(v -> {
            if (volumeState != null) {
                // Toggles the shared state: 1 becomes 0 and any other value becomes 1. The new
                // value is then copied locally, applied to the player and shown on the icon before
                // the listener is told.
                volumeState.value = volumeState.value == 1 ? 0 : 1;
                volumeValue = volumeState.value;
                applyVolume();
                updateVolumeIcon();
                if (videoAdListener != null && feedAd != null) {
                    if (volumeValue == 1) {
                        videoAdListener.onVideoVolumeOpen(feedAd);
                    } else {
                        videoAdListener.onVideoVolumeClose(feedAd);
                    }
                }
            }
        });
        playerView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Covers the case where the surface appears after the player was built; only a
                // MediaPlayerWrapper delegate gets the display.
                if (player != null && player.delegate instanceof MediaPlayerWrapper) {
                    MediaPlayer mp = ((MediaPlayerWrapper) player.delegate).mediaPlayer;
                    if (mp != null) {
                        mp.setDisplay(holder);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Pauses when the surface goes, so playback does not continue without a display; a
                // later play resumes it.
                pause();
            }
        });
    }

    public final void bindAd(FeedAdImpl ad) {
        this.feedAd = ad;
        if (volumeState != null) {
            volumeValue = volumeState.value;
        }
        VideoInfo video = firstVideo(ad.adInfo);
        // With no video, no cover or no cover URL, the image view is left as it was.
        String cover = video != null && video.cover != null ? video.cover.imageUrl : null;
        if (cover != null) {
            Glide.with(getContext()).load(cover).into(coverView);
        }
        updateVolumeIcon();
    }

    /**
     * Returns null for any missing link in the chain or an empty list; only the first video is
     * ever used.
     */
    private static VideoInfo firstVideo(AdInfo adInfo) {
        if (adInfo == null || adInfo.materialInfo == null || adInfo.materialInfo.videos == null
                || adInfo.materialInfo.videos.isEmpty()) {
            return null;
        }
        return (VideoInfo) adInfo.materialInfo.videos.get(0);
    }

    public final void play() {
        startPlay();
    }

    public final void startPlay() {
        // A refused play records no request, so lifting the ban later does not start playback by
        // itself.
        if (forbiddenPlay || feedAd == null) {
            return;
        }
        if (player == null) {
            VideoInfo video = firstVideo(feedAd.adInfo);
            if (video == null || video.videoUrl == null) {
                return;
            }
            AdInfo adInfo = feedAd.adInfo;
            player = new TrackedVideoPlayer(new MediaPlayerWrapper(),
                    adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null, adInfo.trackId, "NativeFeedAd");
            // Preparation finishes asynchronously. The player starts here only if a play is still
            // wanted; otherwise it stays prepared until the next startPlay.
            playerCallback = mp -> {
                prepared = true;
                if (playWhenPrepared && player != null) {
                    coverView.setVisibility(GONE);
                    applyVolume();
                    player.start();
                }
            };
            try {
                player.setDataSource(getContext(), Uri.parse(video.videoUrl));
                // Brings the cover back over the last frame when the video ends.
                player.setOnCompletionListener(mp -> coverView.setVisibility(VISIBLE));
                player.setListeners(playerCallback, (mp, what, extra) -> true,
                        (mp, width, height) -> playerView.setVideoSize(width, height));
                SurfaceHolder holder = playerView.getHolder();
                // When the surface is already valid the display is set now; otherwise
                // surfaceCreated sets it later.
                if (holder.getSurface() != null && holder.getSurface().isValid()
                        && player.delegate instanceof MediaPlayerWrapper) {
                    MediaPlayer mp = ((MediaPlayerWrapper) player.delegate).mediaPlayer;
                    if (mp != null) {
                        mp.setDisplay(holder);
                    }
                }
            } catch (Exception e) {
                // On any failure while setting up, the half-built player is released and cleared,
                // so the next startPlay begins again from scratch.
                player.release();
                player = null;
                return;
            }
        }
        playWhenPrepared = true;
        // An already prepared player starts at once; otherwise the prepare callback starts it.
        if (prepared) {
            coverView.setVisibility(GONE);
            applyVolume();
            player.start();
        }
    }

    public final void pause() {
        stopPlay();
    }

    public final void stopPlay() {
        // Cleared even before preparation, so a pending start is cancelled rather than only
        // paused.
        playWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    /**
     * Stops playing because the view left the screen; a later play resumes it.
     */
    public final void suspend() {
        stopPlay();
    }

    public final void destroy() {
        stopPlay();
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset so that a player built later has to prepare again before it starts.
        prepared = false;
        playerCallback = null;
    }

    public final void applyVolume() {
        if (player != null) {
            // A value of 1 plays at full volume; any other value is silent.
            float volume = volumeValue == 1 ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    public final void updateVolumeIcon() {
        volumeIcon.setImageResource(volumeValue == 1 ? R.drawable.tapad_ic_sound_on : R.drawable.tapad_ic_sound_off);
        volumeIcon.setVisibility(volumeVisible ? VISIBLE : GONE);
    }

    public final void setVolumeVisible(boolean visible) {
        volumeVisible = visible;
        updateVolumeIcon();
    }

    public final boolean getForbiddenPlay() {
        return forbiddenPlay;
    }

    /**
     * Forbidding stops playback at once; allowing it again does not restart playback.
     */
    public final void setFobiddenPlay(boolean forbidden) {
        forbiddenPlay = forbidden;
        if (forbidden) {
            stopPlay();
        }
    }

    public final boolean getInUserController() {
        return inUserController;
    }

    public final void setInUserController(boolean inUserController) {
        this.inUserController = inUserController;
    }

    public final void setVideoAdListener(TapFeedAd.VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public final void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    public final void setExposureHandler(ExposureHandler handler) {
        this.exposureHandler = handler;
    }
}
