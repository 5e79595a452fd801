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
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 激励广告按钮点击处理。
 * <p>
 * 区分快捷图标点击、加速激励与普通激励三种行为。
 * </p>
 */
public final class RewardButtonClickListener implements View.OnClickListener {
    public final Stub_Standard_Landscape_Activity activity;
    public final View view;
    public final boolean isShortcut;
    /**
     * Starts at 0, so the first click is always far more than 1000 ms after it and is accepted.
     */
    public long lastClickTime;

    /**
     * 创建按钮点击监听器。
     *
     * @param activity   激励广告页 Activity
     * @param view       点击后隐藏的视图
     * @param isShortcut 是否表示快捷图标点击
     */
    public RewardButtonClickListener(Stub_Standard_Landscape_Activity activity,
                                      View view, boolean isShortcut) {
        this.activity = activity;
        this.view = view;
        this.isShortcut = isShortcut;
        this.lastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        // 距上次点击不足1000ms则忽略，每次点击都会刷新时间
        long previousClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        // Ignored clicks also move lastClickTime forward. Example: clicks at t, t+900 and t+1800
        // are accepted only at t, because each later click is within 900 ms of the one before.
        if ((lastClickTime - previousClickTime) < 1000) {
            return;
        }

        // The view is hidden before either branch runs.
        view.setVisibility(View.GONE);

        if (isShortcut) {
            // The shortcut path returns early, so the report at the end of onClick runs only for
            // reward clicks.
            ClickTrackInfo clickTrackInfo = Stub_Standard_Landscape_Activity.createClickTrackInfo(activity.adInfo);
            if (activity.eventDispatcher != null) {
                AdEvent.Builder eventBuilder = new AdEvent.Builder(15);
                eventBuilder.source = "shortcut_floating";
                if (eventBuilder.extras == null) {
                    eventBuilder.extras = new HashMap<>();
                }
                eventBuilder.extras.put("shortcut_click", Boolean.TRUE);
                eventBuilder.extras.put("shortcut_click_source", "shortcut_floating");
                activity.eventDispatcher.dispatch(new AdEvent(eventBuilder));
            }

            String trackId = activity.adInfo.trackId;
            ClickRequest.Builder requestBuilder = new ClickRequest.Builder();
            AdInfo adInfo = activity.adInfo;
            MaterialInfo materialInfo = adInfo.materialInfo;
            // Missing material or track-back data is sent as empty strings.
            requestBuilder.title = materialInfo == null ? "" : materialInfo.title;
            requestBuilder.description = materialInfo == null ? "" : materialInfo.description;
            requestBuilder.extraInfo = Stub_Standard_Landscape_Activity.getExtraInfo(adInfo);
            TrackBackData trackBackData = adInfo.trackBackData;
            requestBuilder.trackBackContent = trackBackData != null ? trackBackData.reqUuid : "";
            InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
            // Interaction type 1 marks an accelerate click, the same test used by the reward
            // branch below.
            requestBuilder.isAccelerate = btnInteractionInfo != null && btnInteractionInfo.type == 1;
            ClickRequest.Builder builder = requestBuilder.setTrackInfo(clickTrackInfo);
            builder.interactionType = btnInteractionInfo != null ? btnInteractionInfo.type : 0;
            List<String> clickMonitorUrls = adInfo.clickMonitorUrls;
            List<DynamicHeader> clickMonitorHeaders = adInfo.getClickMonitorHeaderListWrapper();
            // The list is cleared before copying, so only this ad's monitor URLs are sent.
            builder.clickMonitorUrls.clear();
            if (clickMonitorUrls != null) {
                builder.clickMonitorUrls.addAll(clickMonitorUrls);
            }
            builder.clickMonitorHeaders = clickMonitorHeaders;
            ClickHandler.handle(activity, trackId, new ClickRequest(builder),
                    activity.clickInteractionListener, new ShortcutClickCallback(activity));
            return;
        }

        // On this path btnInteractionInfo must be non-null.
        if (activity.adInfo.btnInteractionInfo.type == 1) {
            // 加速激励：CAS 保证只处理第一次点击
            if (activity.accelerateTriggered.compareAndSet(false, true)) {
                int durationSeconds = activity.adInfo.getRewardPopupObject().accelerateSeconds;
                RewardCountDown countDown = activity.countDownController;
                // Seconds are converted to ms, so 5 becomes 5000.
                long durationMillis = durationSeconds * 1000L;
                // The countdown is only ever shortened. If the remaining time is already at or
                // under the accelerate duration, the countdown just continues.
                if (durationMillis < countDown.remainingMillis) {
                    // 缩短剩余时间并重新开始倒计时
                    countDown.remainingMillis = durationMillis;
                    CountDownTimer timer = countDown.timer;
                    if (timer != null) {
                        timer.cancel();
                        countDown.timer = null;
                    }
                    if (countDown.timer == null) {
                        RewardCountDown.Callback callback = countDown.callback;
                        if (callback != null) {
                            // The callback is passed the full incentive time, not the shortened
                            // remaining time.
                            callback.onCountDownStart(countDown.rewardConfig.incentiveTime * 1000L);
                            countDown.timer = new RewardCountDownTimer(countDown, countDown.remainingMillis);
                            countDown.timer.start();
                        }
                    }
                } else {
                    countDown.continueCountDown();
                }
                if (activity.rewardRemindFragment != null) {
                    activity.rewardRemindFragment.dismissAllowingStateLoss();
                }
                // 显示提示文案，1 秒后隐藏
                activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.VISIBLE);
                // java.util.Timer runs the hide task on its own thread after 1000 ms.
                activity.acceleratePopupTimer = new Timer();
                activity.acceleratePopupTimer.schedule(new AccelerateTipHideTask(activity), 1000);
            }
        } else {
            // 普通激励：延迟展示奖励弹窗
            activity.pendingPopup.set(true);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.showRewardPopup();

                    RewardDialogFragment fragment = activity.rewardRemindFragment;
                    if (fragment != null) {
                        fragment.showPopup();

                        if (activity.hasWindowFocus()) {
                            activity.pendingPopup.set(false);
                        }
                    }
                }
            }, 300);
        }

        // Event 15 is reported for every reward-path click that gets past the 1000 ms filter.
        activity.landscapeBanner.report(activity, 15);
    }
}
