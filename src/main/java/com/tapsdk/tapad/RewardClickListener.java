/*
 * Handles a click inside Stub_Standard_Portrait_Activity. Clicks less than a second after the
 * previous one are dropped, and an accepted click hides the given view. A click from the floating
 * shortcut builds a RequestConfig from the activity's AdInfo and passes it to ClickHandler.
 * Otherwise, interaction type 1 shortens the reward countdown once and shows the accelerate tip,
 * and any other type resumes playback and restores the reminder dialog after 300 ms. Both of these
 * non-shortcut branches end by reporting event 15 through the activity's landscapeBanner.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;
import android.view.View;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 奖励弹窗点击监听器
 */
public final class RewardClickListener implements View.OnClickListener {

    /**
     * Supplies the AdInfo, listeners, countdown controller, dialogs and timers that onClick reads
     * and changes.
     */
    public final Stub_Standard_Portrait_Activity activity;
    /**
     * This view is hidden on every accepted click, before either branch runs.
     */
    public final View view;
    /**
     * Chooses the path at construction, so one listener instance always takes the same branch.
     */
    public final boolean fromFloatingShortcut;
    /**
     * Wall-clock milliseconds of the most recent click, including rejected ones.
     */
    public long lastClickTime;

    /**
     * @param activity 所属Activity
     * @param view 点击后隐藏的View
     * @param fromFloatingShortcut 是否来自浮动快捷方式
     */
    public RewardClickListener(Stub_Standard_Portrait_Activity activity, View view, boolean fromFloatingShortcut) {
        this.activity = activity;
        this.view = view;
        this.fromFloatingShortcut = fromFloatingShortcut;
        // With 0 as the start value the first click always passes the one-second check, because
        // the current epoch time is far above 1000.
        this.lastClickTime = 0;
    }

    @Override
    public void onClick(View clickView) {
        // 每次点击都会刷新时间，1 秒内的连续点击被忽略
        long previousClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previousClickTime < 1000) {
            return;
        }
        view.setVisibility(View.GONE);
        // Shortcut path: a null materialInfo or trackBackData falls back to "", and a missing
        // btnInteractionInfo gives interaction type 0. It returns before the report at the end, so
        // event 15 is sent only through trackEvent.
        if (fromFloatingShortcut) {
            // The extra click config is read before the event is sent, so that applyConfig below
            // can merge it into the request.
            AdClickConfig clickExtra = Stub_Standard_Portrait_Activity.getExtraConfig(activity.adInfo);
            if (activity.adListener != null) {
                // Event 15 is tagged with url "shortcut_floating". The extras map is created here
                // if the builder left it null, so the two shortcut flags can always be added.
                AdResponse.Builder eventBuilder = new AdResponse.Builder(15);
                eventBuilder.url = "shortcut_floating";
                if (eventBuilder.extras == null) {
                    eventBuilder.extras = new HashMap<>();
                }
                eventBuilder.extras.put("shortcut_click", Boolean.TRUE);
                eventBuilder.extras.put("shortcut_click_source", "shortcut_floating");
                activity.adListener.trackEvent(new AdResponse(eventBuilder));
            }
            String trackId = activity.adInfo.trackId;
            // The first fields are set on this builder. The fields after applyConfig are set on
            // the builder it returns, which is the one handed to ClickHandler.
            RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder();
            AdInfo adInfo = activity.adInfo;
            MaterialInfo materialInfo = adInfo.materialInfo;
            builder.title = materialInfo == null ? "" : materialInfo.title;
            builder.description = materialInfo == null ? "" : materialInfo.description;
            builder.coverUrl = Stub_Standard_Portrait_Activity.getCoverImageUrl(adInfo);
            TrackBackData trackBackData = adInfo.trackBackData;
            builder.requestId = trackBackData != null ? trackBackData.requestId : "";
            InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
            // Only interaction type 1 counts as interactive. A null btnInteractionInfo gives
            // false.
            builder.interactive = btnInteractionInfo != null && btnInteractionInfo.interactionType == 1;
            RequestConfig.RequestConfigBuilder clickBuilder = builder.applyConfig(clickExtra);
            clickBuilder.interactionType = btnInteractionInfo != null ? btnInteractionInfo.interactionType : 0;
            List<String> clickMonitorUrls = adInfo.clickMonitorUrls;
            List<DynamicHeader> clickMonitorHeaders = adInfo.getClickMonitorHeaderListWrapper();
            // Any URLs already in monitorUrls are cleared first, so it holds only this ad's click
            // monitor URLs. A null list leaves it empty.
            clickBuilder.monitorUrls.clear();
            if (clickMonitorUrls != null) {
                clickBuilder.monitorUrls.addAll(clickMonitorUrls);
            }
            clickBuilder.dynamicHeaders = clickMonitorHeaders;
            // ShortcutClickCallback gets the activity, so the click result is handled there after
            // ClickHandler runs.
            ClickHandler.handle(activity, trackId, new RequestConfig(clickBuilder),
                    activity.popupClickListener, new ShortcutClickCallback(activity));
            return;
        }
        if (activity.adInfo.btnInteractionInfo.interactionType == 1) {
            // compareAndSet lets only the first type-1 click speed up the countdown and show the
            // tip. Later clicks skip straight to the report at the end.
            if (activity.accelerateTriggered.compareAndSet(false, true)) {
                int accelerateSeconds = activity.adInfo.getRewardPopupObject().rewardDownloadRemainTime;
                RewardCountdownController countdown = activity.countDownController;
                // Seconds become milliseconds as a long, so large values do not overflow int; for
                // example 5 gives 5000.
                long accelerateMillis = accelerateSeconds * 1000L;
                // 加速后的剩余时间更短时，按新时间重新倒计时
                if (accelerateMillis < countdown.countdownMs) {
                    // For example, with 5000 ms allowed after the speed-up and countdownMs at
                    // 12000, countdownMs drops to 5000 and the running timer is cancelled.
                    countdown.countdownMs = accelerateMillis;
                    CountDownTimer timer = countdown.timer;
                    if (timer != null) {
                        timer.cancel();
                        countdown.timer = null;
                    }
                    if (countdown.timer == null) {
                        RewardCountdownController.RewardCountdownListener listener = countdown.listener;
                        if (listener != null) {
                            // onTick receives the full incentive time, not the shortened
                            // remainder.
                            listener.onTick(countdown.adInfo.incentiveTime * 1000L);
                            // The new timer runs for the shortened countdownMs. It is created and
                            // started only when a listener is set; with no listener, timer stays
                            // null.
                            countdown.timer = new RewardCountdownTimer(countdown, countdown.countdownMs);
                            countdown.timer.start();
                        }
                    }
                } else {
                    // When countdownMs is already at or below the sped-up time, the controller
                    // gets a StartEvent and is not restarted.
                    countdown.dispatch(new RewardCountdownController.StartEvent());
                }
                RewardDialogFragment rewardDialog = activity.rewardRemindFragment;
                if (rewardDialog != null) {
                    rewardDialog.dismissAllowingStateLoss();
                }
                // The tip is shown at once. The Timer stored on the activity runs
                // AccelerateTipHideTask after 1000 ms.
                activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.VISIBLE);
                activity.acceleratePopupTimer = new Timer();
                activity.acceleratePopupTimer.schedule(new AccelerateTipHideTask(activity), 1000L);
            }
        } else {
            // pendingPopup is raised before the delayed task. It is lowered only when a reminder
            // dialog exists and the window has focus at that moment; otherwise it stays true.
            activity.pendingPopup.set(true);
            // After 300 ms, playback resumes and any reminder dialog is restored.
            clickView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.resumePlayback();
                    RewardDialogFragment rewardDialog = activity.rewardRemindFragment;
                    if (rewardDialog != null) {
                        rewardDialog.restore();
                        if (activity.hasWindowFocus()) {
                            activity.pendingPopup.set(false);
                        }
                    }
                }
            }, 300L);
        }
        // Runs for both type-1 and other clicks, even when the speed-up was already used. The
        // shortcut path returned earlier and does not reach this.
        activity.landscapeBanner.report(activity, 15);
    }
}
