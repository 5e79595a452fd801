/*
 * Exposes the inherited landscape views under portrait names. Both hand-offs copy references at
 * one moment. The three aliases are filled only when createPlayableCallback runs, and
 * playableDialog only after the parent's onCreate returns. Until then each of them is null.
 */
package com.tapsdk.tapad.stub.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.PlayableDialog;
import com.tapsdk.tapad.RewardPlayableCallback;

/**
 * The playable reward screen in portrait. Its countdown callback names the screen's parts as
 * the portrait layout does: the top bar is the close container, the playable layout the playable
 * container, the waiting text the reward hint.
 */
public class Stub_Playable_Portrait_Activity extends Stub_Playable_Landscape_Activity {
    public LinearLayout closeContainer;
    public FrameLayout playableContainer;
    public TextView rewardHint;
    public PlayableDialog playableDialog;

    @Override
    protected PlayableDialog.PlayableCallback createPlayableCallback() {
        // These are plain reference copies. If the parent later replaces topBar, playableLayout or
        // waitingView, these fields keep the old views.
        closeContainer = topBar;
        playableContainer = playableLayout;
        rewardHint = waitingView;
        return new RewardPlayableCallback(this, adRequest, adInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so it picks up whatever rewardConfig the parent's setup left
        // there.
        playableDialog = rewardConfig;
    }
}
