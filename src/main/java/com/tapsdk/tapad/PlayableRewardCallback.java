/*
 * Drives a playable reward activity's screen from PlayableDialog callbacks by writing directly
 * into the activity's views and fields. Countdown ticks update the remaining-time text and reveal
 * the close controls when time runs out. Reward grant forwards the request's amount and name to
 * the activity's reward listener. Closing swaps the playable for the end card and tears down the
 * video and web view.
 */
package com.tapsdk.tapad;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;

public final class PlayableRewardCallback implements PlayableDialog.PlayableCallback {
    public final Stub_Playable_Landscape_Activity activity;
    public final AdRequest request;
    public final AdInfo info;

    public PlayableRewardCallback(Stub_Playable_Landscape_Activity activity, AdRequest request, AdInfo info) {
        this.activity = activity;
        this.request = request;
        this.info = info;
    }

    @Override
    public final void onCountdownTick(long remainingMillis) {
        if (remainingMillis > 0) {
            activity.countdownLayout.setVisibility(View.VISIBLE);
            // Seconds are rounded up so the text never shows 0 while time remains; for example,
            // 2500 ms shows 3 and 1000 ms shows 1.
            activity.countdownText.setText("试玩 " + (int) Math.ceil(remainingMillis / 1000D) + " 秒后可获得奖励");
        } else {
            activity.countdownText.setText("奖励已获得");

            // Close mode 3 keeps the top bar and close button hidden even after the reward is
            // earned.
            if (activity.rewardConfig.closeMode != 3) {
                activity.topBar.setVisibility(View.VISIBLE);
                activity.closeButton.setVisibility(View.VISIBLE);
                activity.waitingView.setVisibility(View.GONE);
            }
        }

        // The button label is reset on every tick: mode 2 shows the skip text, every other mode
        // shows the close text.
        if (activity.rewardConfig.closeMode == 2) {
            activity.closeButton.setText(R.string.tapad_btn_skip);
        } else {
            activity.closeButton.setText(R.string.tapad_btn_close);
        }
    }

    @Override
    public final void onRewardGranted() {
        // Without a reward listener the grant is dropped silently.
        if (activity.rewardListener != null) {
            activity.rewardListener.onRewardVerify(request.rewardAmount, request.rewardName);
        }
    }

    @Override
    public final void onPlayableClosed() {
        activity.endCardView.setVisibility(View.VISIBLE);
        // The end card is bound with the activity's listener and options before the playable, web
        // and video layers are hidden.
        activity.endCardView.bind(activity, info, activity.endCardListener, activity.endCardOptions);
        activity.topBar.setVisibility(View.GONE);
        activity.endCardLayout.setVisibility(View.VISIBLE);
        activity.playableLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.GONE);
        activity.videoView.setVisibility(View.GONE);

        AvatarSurfaceView avatarSurfaceView = activity.videoView.surfaceView;
        if (avatarSurfaceView != null) {
            avatarSurfaceView.stopPlayback();
        }

        // Teardown runs stop, release, history clear, child removal, then destroy. The field is
        // nulled so later code does not touch a destroyed WebView.
        if (activity.webView != null) {
            activity.webView.stopLoading();
            activity.webView.release();
            activity.webView.clearHistory();
            activity.webView.removeAllViews();
            activity.webView.destroy();
            activity.webView = null;
        }
    }
}
