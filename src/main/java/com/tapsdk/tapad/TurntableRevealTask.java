/*
 * Runs on a timer thread, and if the reward dialog is still attached it switches to the UI thread.
 * There it hides the turntable, shows the first popup, binds and shows it, and cancels the
 * turntable animator.
 */
package com.tapsdk.tapad;

import android.animation.ObjectAnimator;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;

import java.util.Objects;
import java.util.TimerTask;

public final class TurntableRevealTask extends TimerTask {
    public final RewardDialogFragment fragment;

    public TurntableRevealTask(RewardDialogFragment rewardDialogFragment) {
        this.fragment = rewardDialogFragment;
    }

    @Override
    public final void run() {
        // Returns early when the fragment is detached, without posting anything.
        if (!this.fragment.isAdded()) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) this.fragment.getActivity();
        // getActivity can return null after the check above, in which case this throws on the
        // timer thread.
        Objects.requireNonNull(activity);
        activity.runOnUiThread(() -> {
            // Checked again because the fragment can detach between posting and running.
            if (!this.fragment.isAdded()) {
                return;
            }
            // hide the turntable and show the first popup
            this.fragment.rootView.findViewById(R.id.tapad_reward_turntable_container).setVisibility(View.GONE);
            this.fragment.rootView.findViewById(R.id.tapad_reward_popup_1_container).setVisibility(View.VISIBLE);
            this.fragment.bindPopup();
            this.fragment.showPopup();
            ObjectAnimator turntableAnimator = this.fragment.turntableAnimator;
            // The animator may never have been created, so it is cancelled only when present.
            if (turntableAnimator != null) {
                turntableAnimator.cancel();
            }
        });
    }
}
