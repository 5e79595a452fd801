package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class AdListenerRegistry {

    /**
     * Shared listener table keyed by an Integer id. ConcurrentHashMap rejects null keys and
     * values.
     */
    public static final ConcurrentHashMap<Integer, AdEventListener> listeners = new ConcurrentHashMap<>();

    /**
     * Reward sessions keyed by the c_id their screen is started with.
     */
    public static final ConcurrentHashMap<Integer, Entry> entries = new ConcurrentHashMap<>();

    /**
     * The session of a reward ad on screen: its screen reports here and the session reports on
     * (events) and tells the app's listener, each callback at most once per session: show, valid
     * show, clicks, video complete, reward verify, skip, error and, when the screen lets go of
     * the session, close.
     */
    public static final class Entry {
        public RewardVideoAdImpl ad;
        public AdSessionCallback callback;
        public boolean shown;
        public boolean validShown;
        public boolean completed;
        public boolean rewarded;
        public boolean closed;

        /**
         * Attaches the ad being shown and registers this session under its hash code.
         */
        public final void bind(RewardVideoAdImpl ad) {
            this.ad = ad;
            entries.put(hashCode(), this);
        }

        private TapRewardVideoAd.RewardAdInteractionListener listener() {
            return ad == null ? null : ad.interactionListener;
        }

        private String requestId() {
            return ad.adInfo.trackBackData != null ? ad.adInfo.trackBackData.requestId : "";
        }

        public final void startSession(SessionParams params) {
            if (ad == null || shown) {
                return;
            }
            shown = true;
            AdSdkCore.getInstance().reportAdShown(AdFormat.RewardedAd, ad.adInfo, params.eventParams);
            if (listener() != null) {
                listener().onAdShow(ad);
            }
        }

        public final void recordExposure(ExposureConfig config) {
            if (ad == null || validShown) {
                return;
            }
            validShown = true;
            AdSdkCore.getInstance().reportExposure(requestId(), ad.adInfo.trackId, config.visiblePercent,
                    config.duration, config.extras);
            if (listener() != null) {
                listener().onAdValidShow(ad);
            }
        }

        /**
         * An interaction on the screen: its type is the click source, url where it happened.
         */
        public final void trackEvent(AdResponse event) {
            if (ad == null) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>(event.extras);
            params.put("click_source", event.type);
            if (event.url != null) {
                params.put("click_area", event.url);
            }
            AdSdkCore.getInstance().reportAdClick(requestId(), ad.adInfo.trackId, AdFormat.RewardedAd, params);
            if (listener() != null) {
                listener().onAdClick(ad);
            }
        }

        public final void notifyCountdownEnd() {
            if (ad != null && !completed) {
                completed = true;
                if (listener() != null) {
                    listener().onVideoComplete(ad);
                }
            }
        }

        public final void notifyReward(int rewardAmount, String rewardName) {
            if (ad != null && !rewarded) {
                rewarded = true;
                if (listener() != null) {
                    listener().onRewardVerify(ad, true, rewardAmount, rewardName == null ? "" : rewardName, 0, "");
                }
            }
        }

        public final void notifySkip() {
            if (listener() != null) {
                listener().onSkippedVideo(ad);
            }
        }

        public final void notifyError() {
            if (listener() != null) {
                listener().onVideoError(ad);
            }
        }

        /**
         * Asks for another ad for the same request. Once it is loaded it is shown with the same
         * listener (holder's onShow, and this screen is told through its callback); without one,
         * holder's onHide.
         */
        public final void setListener(ListenerHolder holder) {
            TapAdNativeImpl adNative = ad == null ? null : ad.adController;
            Context context = adNative == null ? null : adNative.getContext();
            if (!(context instanceof android.app.Activity)) {
                TaskExecutor.runOnMain(() -> holder.listener.onHide());
                return;
            }
            android.app.Activity activity = (android.app.Activity) context;
            TapRewardVideoAd.RewardAdInteractionListener appListener = ad.interactionListener;
            adNative.loadRewardVideoAd(ad.request, new TapAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    TaskExecutor.runOnMain(() -> holder.listener.onHide());
                }

                @Override
                public void onRewardVideoAdLoad(TapRewardVideoAd next) {
                }

                @Override
                public void onRewardVideoCached(TapRewardVideoAd next) {
                    TaskExecutor.runOnMain(() -> {
                        next.setRewardAdInteractionListener(appListener);
                        next.showRewardVideoAd(activity);
                        if (callback != null) {
                            callback.onAdReplaced();
                        }
                        holder.listener.onShow();
                    });
                }
            });
        }

        /**
         * Set by the screen; null when it lets go of the session, which closes the ad.
         */
        public final void setCallback(AdSessionCallback callback) {
            this.callback = callback;
            if (callback == null && ad != null && !closed) {
                closed = true;
                AdSdkCore.getInstance().reportAdClose(requestId(), ad.adInfo.trackId, AdFormat.RewardedAd,
                        "manual", "close_button", new HashMap<>());
                if (listener() != null) {
                    listener().onAdClose(ad);
                }
            }
        }
    }

    public interface AdEventListener {
        void onAdShow();

        void onAdClick();

        void onAdValidShow();

        void onAdClose();

        void onAdError(Throwable error);
    }
}
