/*
 * Owns at most one MediaPlayer at a time: setup releases any previous one, then prepares a new one
 * asynchronously from the ad's avatar URL. The surface callbacks attach the display once the
 * surface exists and pause playback when it goes away. playWhenReady records whether playback is
 * wanted, so play, resume and stopPlayback work both before and after preparation finishes. The
 * progress fields are only stored and followed by a redraw.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Plays the app's avatar video, muted and looping, in the small logo frame of the reward views.
 * The listener learns whether the video could be played. updateProgress keeps the download state
 * the avatar frame shows.
 */
public class AvatarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface AvatarStateListener {
        void onVideoAvailable();

        void onVideoUnavailable();
    }

    public MediaPlayer player;
    public AvatarStateListener stateListener;
    public boolean prepared;
    public boolean playWhenReady;
    public int progressVisibility = GONE;
    public float progress;
    public boolean downloading;
    public int progressMode;

    public AvatarSurfaceView(Context context) {
        this(context, null);
    }

    public AvatarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Starts loading the avatar video of the ad; autoPlay starts it once it is prepared.
     */
    public final void setup(Activity activity, AdInfo adInfo, AvatarStateListener listener, boolean autoPlay) {
        // The listener and autoPlay are stored before release and the URL check, so even an
        // immediate failure is reported to the new listener.
        stateListener = listener;
        playWhenReady = autoPlay;
        // Frees any earlier player and clears prepared, so a second setup never leaves two players
        // alive.
        release();
        // A missing ad, app info or avatar video yields no URL. An empty URL counts the same:
        // unavailable is reported and no player is created.
        String url = adInfo == null || adInfo.appInfo == null || adInfo.appInfo.avatarVideo == null
                ? null : adInfo.appInfo.avatarVideo.videoUrl;
        if (url == null || url.length() == 0) {
            notifyState(false);
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            player = mp;
            mp.setLooping(true);
            mp.setVolume(0f, 0f);
            // Before the surface exists there is nothing to draw on; surfaceCreated attaches the
            // display later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mp.setDisplay(getHolder());
            }
            mp.setOnPreparedListener(p -> {
                prepared = true;
                notifyState(true);
                // playWhenReady is read when preparation ends, so a play() call made while
                // preparing still starts the video.
                if (playWhenReady) {
                    p.start();
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                notifyState(false);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            notifyState(false);
        }
    }

    private void notifyState(boolean available) {
        if (stateListener != null) {
            if (available) {
                stateListener.onVideoAvailable();
            } else {
                stateListener.onVideoUnavailable();
            }
        }
    }

    public final void play() {
        playWhenReady = true;
        // Before preparation this only records the wish to play; the prepared listener starts
        // playback later.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public final void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public final void resume() {
        // Restarts only if playback was wanted, so a view stopped with stopPlayback stays paused
        // across resumes.
        if (playWhenReady) {
            play();
        }
    }

    public final void stopPlayback() {
        playWhenReady = false;
        pause();
    }

    public final void release() {
        MediaPlayer mp = player;
        // The field is cleared before the player is released so no other method reaches a player
        // being torn down. Failures of release are ignored because the player is dropped either
        // way.
        player = null;
        prepared = false;
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * visibility is that of the download progress on the avatar; progress is 0 to 1, or -1 when
     * unknown; mode 1 draws it as a ring and 0 as a bar.
     */
    public final void updateProgress(int visibility, float progress, boolean downloading, int mode) {
        this.progressVisibility = visibility;
        this.progress = progress;
        this.downloading = downloading;
        // Only stores the values and requests a redraw.
        this.progressMode = mode;
        invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is gone, so playback pauses. playWhenReady is kept, so resume can restart
        // once surfaceCreated has reattached the display.
        pause();
    }
}
