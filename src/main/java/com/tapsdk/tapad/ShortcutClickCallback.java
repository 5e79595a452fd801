/*
 * Resumes the reward screen's playback when a shortcut flow ends, on success and on error alike.
 * The error message is not used.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

/**
 * Ends the shortcut flow of a reward screen: playback and the countdown go on, whatever the
 * outcome.
 */
public final class ShortcutClickCallback implements ClickHandler.ResultCallback {
    public final Stub_Standard_Landscape_Activity activity;

    public ShortcutClickCallback(Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.resumePlayback();
    }

    @Override
    public void onError(String message) {
        activity.resumePlayback();
    }
}
