package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in reward video: showing it plays through on the main thread, calling back shown, video
 * complete, reward verified and arrived, then closed. An ad shows once and expires after an hour.
 */
public class RewardVideoAdImpl implements TTRewardVideoAd {

    private final AdSlot adSlot;
    private final String requestId = java.util.UUID.randomUUID().toString();
    private final long expiration = System.currentTimeMillis() + 3600 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown;

    RewardVideoAdImpl(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    @Override
    public int getRewardVideoAdType() {
        return 0;
    }

    @Override
    public int getInteractionType() {
        return 4;
    }

    @Override
    public long getExpirationTimestamp() {
        return expiration;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("code_id", adSlot.getCodeId());
        info.put("media_extra", adSlot.getMediaExtra());
        info.put("request_id", requestId);
        info.put("price", StandInAds.price(adSlot.getCodeId()));
        return info;
    }

    /**
     * The listener is dropped in this stub, whereas Pangle's reward video keeps it to report app
     * download progress.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void win(Double auctionPrice) {
        StandInAds.notice("win", adSlot.getCodeId(), auctionPrice);
    }

    @Override
    public void loss(Double auctionPrice, String lossReason, String winBidder) {
        StandInAds.notice("loss", adSlot.getCodeId(), auctionPrice);
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);
    }

    @Override
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        final boolean valid = !shown && System.currentTimeMillis() < expiration && activity != null;
        shown = true;
        // In this stub every callback fires at once in a single main-thread task and no player is
        // shown, while Pangle opens its own video screen and calls back as the video plays.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    l.onVideoError();
                    return;
                }
                l.onAdShow();
                l.onVideoComplete();
                int amount = adSlot.getRewardAmount() > 0 ? adSlot.getRewardAmount() : 1;
                String name = adSlot.getRewardName() != null ? adSlot.getRewardName() : "reward";
                l.onRewardVerify(true, amount, name, 0, "");
                Bundle extra = new Bundle();
                extra.putInt("reward_extra_key_reward_amount", amount);
                extra.putString("reward_extra_key_reward_name", name);
                extra.putInt("reward_extra_key_error_code", 0);
                extra.putString("reward_extra_key_error_msg", "");
                l.onRewardArrived(true, 0, extra);
                l.onAdClose();
            }
        });
    }
}
