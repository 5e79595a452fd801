/*
 * Reacts to events from a playable ad dialog on behalf of the portrait playable activity, reading
 * and changing that activity's views directly. On close it swaps the playable area for the end
 * card and tears down the video surface and web view. A reward grant forwards the request's amount
 * and name to the activity's reward listener. Countdown ticks update the hint text and the close
 * button's visibility and label.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;

/**
 * 激励Playable回调
 */
public final class RewardPlayableCallback implements PlayableDialog.PlayableCallback {
    public final Stub_Playable_Portrait_Activity activity;
    public final AdRequest request;
    public final AdInfo adInfo;

    public RewardPlayableCallback(Stub_Playable_Portrait_Activity activity, AdRequest request, AdInfo adInfo) {
        this.activity = activity;
        this.request = request;
        this.adInfo = adInfo;
    }

    @Override // com.tapsdk.tapad.PlayableDialog.PlayableCallback
    public final void onPlayableClosed() {
        // The end card is bound to the ad before it is shown, so it appears with the ad's data;
        // the playable container, web view and video are hidden.
        this.activity.endCardView.bind(this.activity, this.adInfo, this.activity.endCardListener, this.activity.endCardOptions);
        this.activity.endCardView.setVisibility(View.VISIBLE);
        this.activity.closeContainer.setVisibility(View.GONE);
        this.activity.endCardLayout.setVisibility(View.VISIBLE);
        this.activity.playableContainer.setVisibility(View.GONE);
        this.activity.webView.setVisibility(View.GONE);

        this.activity.videoView.setVisibility(View.GONE);
        if (activity.videoView.surfaceView != null) activity.videoView.surfaceView.release();
        // Loading is stopped before destroy, and the field is cleared afterwards so the activity
        // no longer holds the destroyed view.
        if (activity.webView != null) {
            activity.webView.stopLoading();
            activity.webView.release();
            activity.webView.clearHistory();
            activity.webView.removeAllViews();
            activity.webView.destroy();
            activity.webView = null;
        }
    }

    @Override // com.tapsdk.tapad.PlayableDialog.PlayableCallback
    public final void onRewardGranted() {
        // The reward listener is optional; without one the grant is not forwarded.
        if (this.activity.rewardListener != null) {
            RewardAdCallbacks.RewardListener listener = this.activity.rewardListener;
            AdRequest adRequest = this.request;
            listener.onRewardVerify(adRequest.rewardAmount, adRequest.rewardName);
        }
    }

    @Override
    public final void onCountdownTick(long remainingTime) {
        if (remainingTime > 0) {
            activity.countdownLayout.setVisibility(View.VISIBLE);

            // Seconds are rounded up, so 1500 ms shows 2 and 1000 ms shows 1.
            activity.countdownText.setText("试玩 " + ((int) Math.ceil((double) remainingTime / 1000)) + " 秒后可获得奖励");
        } else {
            activity.countdownText.setText("奖励已获得");

            // 可点击关闭按钮
            if (activity.playableDialog != null && activity.playableDialog.closeMode != 3) {
                activity.closeContainer.setVisibility(View.VISIBLE);
                activity.closeButton.setVisibility(View.VISIBLE);
                activity.rewardHint.setVisibility(View.GONE);
            }
        }

        // The label is chosen on every tick: skip for closeMode 2, close otherwise, including when
        // no dialog is set.
        if (activity.playableDialog != null && activity.playableDialog.closeMode == 2) {
            activity.closeButton.setText(R.string.tapad_btn_skip);
        } else {
            activity.closeButton.setText(R.string.tapad_btn_close);
        }
    }
}
