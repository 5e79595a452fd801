/*
 * Forwards every click on its view to RewardDialogFragment.handleAction with action code 12, using
 * the fragment given at construction.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;

public final class ViewClickListener implements View.OnClickListener {
    public final RewardDialogFragment fragment;

    public ViewClickListener(RewardDialogFragment rewardDialogFragment) {
        this.fragment = rewardDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RewardDialogFragment.handleAction(this.fragment, 12);
    }
}
