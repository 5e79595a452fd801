/*
 * Runnable that releases a MediaPlayer and swallows any Throwable, so a failing release cannot
 * escape the thread that runs it; the tag argument is not stored.
 */
package com.tapsdk.tapad;

import android.media.MediaPlayer;

public final class MediaPlayerReleaser implements Runnable {
    public final MediaPlayer player;

    public MediaPlayerReleaser(MediaPlayer player, String tag) {
        this.player = player;
    }

    @Override
    public final void run() {
        MediaPlayer selfObj = this.player;
        try {
            selfObj.release();
        } catch (Throwable e) {
        }
    }
}
