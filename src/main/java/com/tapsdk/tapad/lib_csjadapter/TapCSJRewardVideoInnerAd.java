/*
 * Adapts a CSJ rewarded-video ad to DirichletRewardVideoInnerAd. The constructor registers an
 * interaction listener and a download listener, and each turns an SDK callback into the matching
 * call on getListener(). Showing reports codebitShow and then hands off to the SDK's own
 * showRewardVideoAd. A reward can arrive through onRewardVerify or onRewardArrived, and a shared
 * AtomicBoolean lets only the first one reach the listener. Validity depends on the SDK expiration
 * timestamp, and destroy drops the SDK reference.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJRewardVideoInnerAd extends DirichletRewardVideoInnerAd {

    /**
     * Set to null by destroy, after which showing is skipped and isValid is false.
     */
    private TTRewardVideoAd ad;
    /**
     * Shared by both reward callbacks. The first compareAndSet wins and every later reward
     * callback returns early, so the listener gets at most one onRewardVerify per instance.
     */
    private final AtomicBoolean didForwardReward = new AtomicBoolean(false);

    public TapCSJRewardVideoInnerAd(TTRewardVideoAd ad) {
        this.ad = ad;
        // getListener() is read each time a callback fires, not when it is registered here.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                getListener().onShow(TapCSJRewardVideoInnerAd.this, null);
            }

            @Override
            public void onAdVideoBarClick() {
                getListener().onClick(TapCSJRewardVideoInnerAd.this, null, null);
            }

            @Override
            public void onAdClose() {
                getListener().onClose(TapCSJRewardVideoInnerAd.this);
            }

            @Override
            public void onVideoComplete() {
                getListener().onVideoComplete(TapCSJRewardVideoInnerAd.this, 0);
            }

            @Override
            public void onVideoError() {
                getListener().onVideoError(TapCSJRewardVideoInnerAd.this, -1, "");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // compareAndSet is atomic, so even if both reward callbacks run at once only one
                // forwards.
                if (!didForwardReward.compareAndSet(false, true)) {
                    return;
                }
                getListener().onRewardVerify(TapCSJRewardVideoInnerAd.this, rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
            }

            // Builds the reward from defaults and then overrides them with any values the bundle
            // carries.
            @Override
            public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle) {
                if (!didForwardReward.compareAndSet(false, true)) {
                    return;
                }
                // Defaults: amount and name come from the request (0 and "" if the request or its
                // name is null), errorCode is 0 when verified and -1 otherwise, and the message is
                // "". Example: verified, request amount 10, bundle holding only
                // reward_extra_key_reward_amount=5, gives amount 5, the request's name, code 0 and
                // message "".
                DirichletAdRequest adRequest = getAdSlot();
                int rewardAmount = adRequest == null ? 0 : adRequest.rewardAmount;
                String rewardName = adRequest == null || adRequest.rewardName == null ? "" : adRequest.rewardName;
                int errorCode = rewardVerify ? 0 : -1;
                String errorMessage = "";

                if (rewardBundle != null) {
                    // containsKey is checked for ints because Bundle.getInt returns 0 for a
                    // missing key, which would look the same as a real 0.
                    if (rewardBundle.containsKey("reward_extra_key_reward_amount")) {
                        rewardAmount = rewardBundle.getInt("reward_extra_key_reward_amount");
                    }
                    // getString returns null for a missing key, so a null keeps the default name.
                    String currentName = rewardBundle.getString("reward_extra_key_reward_name");
                    if (currentName != null) {
                        rewardName = currentName;
                    }
                    if (rewardBundle.containsKey("reward_extra_key_error_code")) {
                        errorCode = rewardBundle.getInt("reward_extra_key_error_code");
                    }
                    String currentMessage = rewardBundle.getString("reward_extra_key_error_msg");
                    if (currentMessage != null) {
                        errorMessage = currentMessage;
                    }
                }

                getListener().onRewardVerify(
                        TapCSJRewardVideoInnerAd.this,
                        rewardVerify,
                        rewardAmount,
                        rewardName,
                        errorCode,
                        errorMessage
                );
            }

            @Override
            public void onSkippedVideo() {
                getListener().onSkip(TapCSJRewardVideoInnerAd.this);
            }
        });

        ad.setDownloadListener(new TTAppDownloadListener() {
            // isDownloading makes onDownloadStart fire once per run of active callbacks, and pause
            // or failure resets it so the next active callback reports a new start. hasFinished
            // and hasInstalled allow at most one completion and one install report per instance.
            private final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress is reported only when the total size is known (positive), but the start
                // check below runs on every active callback.
                if (totalBytes > 0) {
                    getListener().onDownloadProgress(TapCSJRewardVideoInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
                }

                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapCSJRewardVideoInnerAd.this, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                // Cleared so that the next onDownloadActive after a resume or retry reports a
                // start again.
                isDownloading.set(false);
                getListener().onDownloadPause(TapCSJRewardVideoInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                getListener().onDownloadError(TapCSJRewardVideoInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapCSJRewardVideoInnerAd.this, totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    getListener().onInstalled(TapCSJRewardVideoInnerAd.this, 0, appName, fileName);
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        ad = null;
    }

    @Override
    public boolean isValid() {
        // Valid only while the ad is held and its expiration timestamp is greater than the current
        // one. Example: expiry 1000 and now 999 gives true; now 1000 gives false.
        return ad != null && ad.getExpirationTimestamp() > UIUtils.getTimeStamp();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        if (ad == null) {
            return Collections.emptyMap();
        }
        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        if (ad == null) {
            return;
        }

        // The show is reported to the listener before the SDK is asked to display the ad.
        getListener().codebitShow(TapCSJRewardVideoInnerAd.this, activity);
        ad.showRewardVideoAd(activity);
    }

    @Override
    protected long getAAA() {
        // Price comes from Utils.getCSJPrice for the currently held SDK ad.
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // Only secondPrice is forwarded, as a double.
        ad.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        // Sends the winning price and bidder with the fixed reason string "102".
        ad.loss((double) winPrice, "102", winBidder);
    }
}
