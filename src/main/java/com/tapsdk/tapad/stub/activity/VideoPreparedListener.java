/*
 * Bridges the MediaPlayer's prepared event back into the reward screen. It swaps the cover image
 * for the video surface, applies the sound setting and leaves the start decision to the activity's
 * resumePlayback.
 */
package com.tapsdk.tapad.stub.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The reward video is ready: the surface replaces the cover, the volume follows the sound
 * button, and playback with the countdown starts unless something on the screen holds it.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final Stub_Standard_Landscape_Activity activity;
    final AdInfo adInfo;

    VideoPreparedListener(Stub_Standard_Landscape_Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Stub_Standard_Landscape_Activity a = activity;
        // Preparation completes asynchronously, so by now the screen may be closing or its player
        // released. Touching views is skipped then.
        if (a.isFinishing() || a.isDestroyed() || a.videoPlayer == null) {
            return;
        }
        a.videoSurface.setVisibility(View.VISIBLE);
        if (a.coverImage != null) {
            a.coverImage.setVisibility(View.GONE);
        }
        // soundState 1 plays at full volume; any other value mutes both channels.
        float volume = a.soundState == 1 ? 1.0f : 0.0f;
        a.videoPlayer.setVolume(volume, volume);
        // Set before the call so resumePlayback sees that playback is wanted. That method still
        // decides whether to start.
        a.playOnResume = true;
        a.resumePlayback();
    }
}
