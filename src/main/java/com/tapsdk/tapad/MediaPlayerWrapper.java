/*
 * Wraps an Android MediaPlayer behind the VideoPlayer interface, creating it lazily and swallowing
 * IllegalStateException in the playback calls. The expected order is setDataSource, then
 * setListeners (which starts async preparation), then start or pause once prepared. release hands
 * the player to a background executor to be freed.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public final class MediaPlayerWrapper implements VideoPlayer {

    public MediaPlayer mediaPlayer;

    public MediaPlayerWrapper() {
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (null != mediaPlayer) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setListeners(MediaPlayer.OnPreparedListener preparedListener, MediaPlayer.OnErrorListener errorListener, MediaPlayer.OnVideoSizeChangedListener sizeChangedListener) {
        // The player is created on first use here or in setDataSource, whichever runs first.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
            } catch (Exception e) {
            }
        }
        try {
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            // Preparation actually starts here, so the data source must already be set.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void release() {
        MediaPlayer ply;
        // The swap happens under the lock, so with concurrent callers only one gets the non-null
        // player to release.
        synchronized (this) {
            ply = mediaPlayer;
            mediaPlayer = null;
        }
        if (ply == null) {
            return;
        }
        final MediaPlayerReleaser releaser = new MediaPlayerReleaser(ply, "SurfaceMediaPlayerWrapper");
        // The MediaPlayer is released on the IO executor, off the calling thread, and wrapped in
        // SafeRunnable.
        TaskExecutor.ioExecutor.execute(new SafeRunnable(releaser, "SurfaceMediaPlayerWrapper"));
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
            } catch (Exception e) {
            }
        }
        // reset returns a reused player to the idle state so that a new data source can be set.
        mediaPlayer.reset();
        if (uri != null && null != uri.getScheme()) {
            final String scheme = uri.getScheme();
            // http and https URIs are passed as strings, compared case-insensitively. Every other
            // URI, including one without a scheme, goes through the Context overload.
            boolean isHttpScheme = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if (isHttpScheme) {
                mediaPlayer.setDataSource(uri.toString());
                return;
            }
        }
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void prepareAsync() {
        if (mediaPlayer != null) {
            // Despite the name, this only turns looping on; preparation is started in
            // setListeners.
            mediaPlayer.setLooping(true);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            try {
                // Rewinds to the start instead of resetting the player, so the prepared source is
                // kept.
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            try {
                // pause and start check isPlaying first, so repeated calls have no effect, and
                // calls in a wrong state are swallowed.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (IllegalStateException e) {
            }
        }
    }
}
