package com.tapsdk.tapad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Playback surface using MediaPlayer listener types.
 */
public interface VideoPlayer {
    void start();
    void pause();
    void release();
    boolean isPlaying();
    void prepareAsync();
    void setOnCompletionListener(MediaPlayer.OnCompletionListener mediaPlayer);
    void setListeners(MediaPlayer.OnPreparedListener preparedListener,
                      MediaPlayer.OnErrorListener errorListener,
                      MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener);
    void setVolume(float leftVolume, float rightVolume);
    /**
     * Declares IOException, so callers must handle a source that cannot be opened.
     */
    void setDataSource(Context context, Uri uri) throws IOException;
    void reset();
}
