/*
 * Handles a tap on a reward-ad button inside the landscape reward activity, reading and changing
 * that activity's shared state. After a one-second debounce it hides the given view and takes one
 * of three paths: a shortcut tap tracks a shortcut event and hands a RequestConfig built from the
 * ad to ClickHandler, an ad whose button interaction type is 1 shortens the reward countdown once,
 * and any other ad shows the reward popup after 300 ms. Only the last two paths end by reporting
 * code 15 on the landscape banner.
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
     * Millisecond time of the latest click, starting at 0 so the first click always passes the
     * debounce.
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
        // The time is refreshed even for ignored clicks, so a steady stream stays ignored: clicks
        // at 5000, 5600 and 6500 ms let only the first through, since 6500 minus 5600 is 900.
        if ((lastClickTime - previousClickTime) < 1000) {
            return;
        }

        view.setVisibility(View.GONE);

        if (isShortcut) {
            if (activity.adListener != null) {
                // Uses the same event code 15 that the other paths report at the end, with extras
                // marking the click as coming from the shortcut.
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
            RequestConfig.RequestConfigBuilder requestBuilder = new RequestConfig.RequestConfigBuilder();
            AdInfo adInfo = activity.adInfo;
            MaterialInfo materialInfo = adInfo.materialInfo;
            // Missing material or trackback data becomes empty strings, and interactive is true
            // only for button interaction type 1.
            requestBuilder.title = materialInfo == null ? "" : materialInfo.title;
            requestBuilder.description = materialInfo == null ? "" : materialInfo.description;
            requestBuilder.coverUrl = Stub_Standard_Landscape_Activity.getCoverImageUrl(adInfo);
            TrackBackData trackBackData = adInfo.trackBackData;
            requestBuilder.requestId = trackBackData != null ? trackBackData.requestId : "";
            InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
            requestBuilder.interactive = btnInteractionInfo != null && btnInteractionInfo.type == 1;
            RequestConfig.RequestConfigBuilder builder = requestBuilder.applyConfig(Stub_Standard_Landscape_Activity.getExtraConfig(adInfo));
            // interactionType and the monitor URLs are set after applyConfig so they replace what
            // the extra config supplied; the URL list is cleared and refilled, not appended to.
            builder.interactionType = btnInteractionInfo != null ? btnInteractionInfo.type : 0;
            List<String> clickMonitorUrls = adInfo.clickMonitorUrls;
            List<DynamicHeader> clickMonitorHeaders = adInfo.getClickMonitorHeaderListWrapper();
            builder.monitorUrls.clear();
            if (clickMonitorUrls != null) {
                builder.monitorUrls.addAll(clickMonitorUrls);
            }
            builder.dynamicHeaders = clickMonitorHeaders;
            ClickHandler.handle(activity, trackId, new RequestConfig(builder),
                    activity.popupClickListener, new ShortcutClickCallback(activity));
            // Returning here skips the banner report at the end of onClick.
            return;
        }

        if (activity.adInfo.btnInteractionInfo.type == 1) {
            // 加速激励：CAS 保证只处理第一次点击
            if (activity.accelerateTriggered.compareAndSet(false, true)) {
                int durationSeconds = activity.adInfo.getRewardPopupObject().rewardDownloadRemainTime;
                RewardCountdownController countDown = activity.countDownController;
                long durationMillis = durationSeconds * 1000L;
                // The remaining download time is in seconds: 10 s gives 10000 ms, below a 30000 ms
                // countdown, so the running timer is cancelled and a new one started at 10000 ms;
                // a value not below the countdown only dispatches a StartEvent.
                if (durationMillis < countDown.countdownMs) {
                    // 缩短剩余时间并重新开始倒计时
                    countDown.countdownMs = durationMillis;
                    CountDownTimer timer = countDown.timer;
                    if (timer != null) {
                        timer.cancel();
                        countDown.timer = null;
                    }
                    if (countDown.timer == null) {
                        RewardCountdownController.RewardCountdownListener callback = countDown.listener;
                        // Without a listener no new timer is created, so the countdown stays
                        // stopped.
                        if (callback != null) {
                            callback.onTick(countDown.adInfo.incentiveTime * 1000L);
                            countDown.timer = new RewardCountdownTimer(countDown, countDown.countdownMs);
                            countDown.timer.start();
                        }
                    }
                } else {
                    countDown.dispatch(new RewardCountdownController.StartEvent());
                }
                if (activity.rewardRemindFragment != null) {
                    activity.rewardRemindFragment.dismissAllowingStateLoss();
                }
                // 显示提示文案，1 秒后隐藏
                activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.VISIBLE);
                activity.acceleratePopupTimer = new Timer();
                // The task runs on the Timer's own thread after 1000 ms.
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

                        // pendingPopup is cleared only when the activity has window focus at that
                        // moment; otherwise it stays true.
                        if (activity.hasWindowFocus()) {
                            activity.pendingPopup.set(false);
                        }
                    }
                }
            }, 300);
        }

        activity.landscapeBanner.report(activity, 15);
    }
}
