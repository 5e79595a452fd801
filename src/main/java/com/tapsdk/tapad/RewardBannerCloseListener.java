/*
 * Forwards shake-sensor events to a reward-complete banner view. A failed sensor init clears the
 * banner's triggering flag, and a shake is passed to handleInteraction with its click type unless
 * it is suppressed.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardBannerCloseListener implements ShakeListener  {
    public final NewRewardCompleteBannerView bannerView;
    public final AdInfo info;
    public final AdConfig controller;
    public final Activity activity;

    public RewardBannerCloseListener(NewRewardCompleteBannerView bannerView, AdInfo info, AdConfig controller, Activity activity) {
        this.bannerView = bannerView;
        this.info = info;
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void onSensorInitFailed() {
        bannerView.triggering = false;
    }

    @Override
    public void onShakeTriggered(int clickType) {
        // 按钮交互类型为 1 且当前状态为 2 时，这里不处理
        boolean skip;
        // A shake is suppressed only when the ad's button interaction type is 1 and the controller
        // exists and reports state 2; a missing btnInteractionInfo or controller never suppresses
        // it.
        if(info.btnInteractionInfo != null && info.btnInteractionInfo.interactionType == 1
                && controller != null && controller.getState() == 2){
            skip = true;
        }else {
            skip = false;
        }
        if(!skip)bannerView.handleInteraction(activity,clickType);
    }
}
