/*
 * Shows a network's reward video and, when configured, a fallback capsule over it that can grant
 * the reward and close the screen. show records the id, reports the space show, starts the
 * capsule, then asks the subclass to show the video. capsuleSettings reads the capsule block from
 * the space's extra info. startFallbackCapsule runs the capsule in this process, or through the
 * process bridge keyed by the track id when the media config supports multiple processes.
 * RewardVideoAdListener holds the rewarded and closed flags that both the network and the capsule
 * go through, so the reward and the close each reach the app at most once.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdSettings;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reward video as seen by one network. Showing it may put the fallback capsule over the network's
 * reward screen, when the space's extra info turns the capsule on for that network: once its
 * countdown has run, tapping it grants the reward if the network has not, and closes the screen.
 */
public abstract class DirichletRewardVideoInnerAd extends DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> {

    /**
     * Set only while a capsule runs in this process; cleared when it stops or is clicked.
     */
    private CapsuleOverlayController capsule;
    /**
     * The bridge session key while the capsule runs remotely, otherwise null; null tells
     * stopFallbackCapsule there is nothing remote to stop.
     */
    private String remoteSession;

    public DirichletRewardVideoInnerAd() {
        super(new RewardVideoAdListener());
    }

    protected abstract void innerShowRewardVideoAd(Activity activity);

    public void setRewardAdInteractionListener(DirichletRewardVideoAd.RewardAdInteractionListener listener) {
        ((RewardVideoAdListener) getListener()).interactionListener = listener;
    }

    public void show(Activity activity) {
        recordId();
        getListener().spaceShow(this, activity);
        // The capsule is started before the network's screen, so its countdown begins as the show
        // starts.
        startFallbackCapsule(activity);
        innerShowRewardVideoAd(activity);
    }

    @Override
    public AdType getAdType() {
        return AdType.RewardedAd;
    }

    @Override
    public void destroy() {
        stopFallbackCapsule();
        super.destroy();
    }

    /** The capsule's settings from the space's extra info, or null when it gives none. */
    AdSettings capsuleSettings() {
        // No config or no space config means no capsule.
        if (config == null || config.getSpaceConfig() == null) {
            return null;
        }
        JSONObject capsuleJson = AdSettings.parseRewardCapsule(config.getSpaceConfig().getExtraInfo());
        if (capsuleJson == null) {
            return null;
        }
        AdSettings defaults = AdSettings.createDefault();
        // An "enable" key takes precedence over "reward_capsule_enable"; the chosen value is
        // parsed by AdSettings.parseBoolean.
        Object enable = capsuleJson.has("enable") ? capsuleJson.opt("enable") : capsuleJson.opt("reward_capsule_enable");
        // The variant is trimmed and upper-cased, so " b " becomes "B". A missing key falls back
        // to the default slot type, and anything that is not B after this becomes A.
        String variant = capsuleJson.optString("variant", defaults.slotType).trim().toUpperCase(Locale.US);
        return new AdSettings(AdSettings.parseBoolean(enable),
                capsuleJson.optDouble("countdown_seconds", defaults.timeoutSeconds),
                "B".equals(variant) ? "B" : "A",
                capsuleJson.has("adn_allowlist") ? AdSettings.parseNetworkSet(capsuleJson.opt("adn_allowlist")) : defaults.allowedNetworks);
    }

    private void startFallbackCapsule(Activity activity) {
        AdSettings settings = capsuleSettings();
        // The capsule runs only when enabled and when the network type's name, upper-cased, is in
        // the allowlist; for a name "abc" the set must hold "ABC".
        if (settings == null || !settings.enabled || config.getAdNetworkType() == null
                || !settings.allowedNetworks.contains(config.getAdNetworkType().getName().toUpperCase(Locale.US))) {
            return;
        }
        MediaConfig mediaConfig = config.getMediaConfig();
        if (mediaConfig != null && mediaConfig.isSupportMultiProcess()) {
            // The network shows its screen in another process: the capsule runs there.
            remoteSession = getTrackId();
            RewardCapsuleProcessBridge.getInstance().registerOwner(remoteSession, new RewardCapsuleProcessBridge.OwnerCallback() {
                @Override
                public void onShown(@NonNull RewardCapsuleProcessBridge.RemoteEvent event) {
                    reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_CAPSULE_SHOW, null);
                }

                @Override
                public void onCountdownComplete(@NonNull RewardCapsuleProcessBridge.RemoteEvent event) {
                    reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_COUNTDOWN_COMPLETE, null);
                }

                @Override
                public void onClick(@NonNull RewardCapsuleProcessBridge.RemoteEvent event) {
                    // A remote click grants the reward here; closing the screen is done remotely,
                    // and its result comes back in onCloseResult.
                    reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_CAPSULE_CLICK, null);
                    grantFallbackReward();
                }

                @Override
                public void onCloseResult(@NonNull RewardCapsuleProcessBridge.RemoteEvent event, boolean closeOk, @Nullable String errorCode) {
                    closeAfterCapsule(closeOk, errorCode);
                }
            });
            RewardCapsuleProcessBridge.getInstance().startRemote(activity, remoteSession, settings);
            return;
        }
        capsule = new CapsuleOverlayController(settings, activity, new CapsuleOverlayController.CapsuleListener() {
            @Override
            public void onCountdownFinished(CapsuleOverlayController controller) {
                reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_COUNTDOWN_COMPLETE, null);
            }

            @Override
            public void onCapsuleShown(CapsuleOverlayController controller) {
                reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_CAPSULE_SHOW, null);
            }

            @Override
            public void onCapsuleClicked(CapsuleOverlayController controller) {
                reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_CAPSULE_CLICK, null);
                grantFallbackReward();
                // The screen is taken from the controller before the controller is stopped and
                // dropped.
                Activity screen = controller.currentActivityRef.get();
                controller.stop();
                // Cleared so a later destroy or onClose does not stop it again.
                capsule = null;
                boolean closed = false;
                // Finishes the screen only if it is still there and not already finishing;
                // otherwise the close is reported as failed with "no_dismiss_target".
                if (screen != null && !screen.isFinishing()) {
                    screen.finish();
                    closed = true;
                }
                closeAfterCapsule(closed, closed ? "" : "no_dismiss_target");
            }
        }, null);
        capsule.start();
    }

    private void stopFallbackCapsule() {
        // Each branch clears its handle, so a second call from destroy or onClose does nothing.
        if (capsule != null) {
            capsule.stop();
            capsule = null;
        }
        if (remoteSession != null) {
            // Stops the remote capsule before dropping the owner callbacks.
            RewardCapsuleProcessBridge.getInstance().stopRemote(null, remoteSession);
            RewardCapsuleProcessBridge.getInstance().unregisterOwner(remoteSession);
            remoteSession = null;
        }
    }

    private void grantFallbackReward() {
        RewardVideoAdListener listener = (RewardVideoAdListener) getListener();
        // The network already granted the reward, so the capsule adds none.
        if (listener.rewarded) {
            return;
        }
        reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_REWARD, null);
        // Without an ad slot, the reward is amount 0 with an empty name.
        int amount = getAdSlot() == null ? 0 : getAdSlot().rewardAmount;
        String name = getAdSlot() == null ? "" : getAdSlot().rewardName;
        // Goes through the listener, so the rewarded flag is set and the app gets the same
        // callback as from the network.
        listener.onRewardVerify(this, true, amount, name, 0, "");
    }

    private void closeAfterCapsule(boolean closeOk, String errorCode) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("close_result", closeOk);
        fields.put("error_code", errorCode == null ? "" : errorCode);
        reportCapsule(SdkStatusEvent.DIRICHLET_REWARD_FALLBACK_CLOSE_RESULT, fields);
        // The close result is always reported; onClose is called only if the screen has not
        // already been reported closed.
        if (!((RewardVideoAdListener) getListener()).closed) {
            getListener().onClose(this);
        }
    }

    private void reportCapsule(SdkStatusEvent event, Map<String, Object> fields) {
        // Extra fields replace tracking params with the same key.
        Map<String, Object> params = trackingParams();
        if (fields != null) {
            params.putAll(fields);
        }
        TrackingManager.getInstance().reportStatusEvent(event, params);
    }

    /**
     * After the base handling, forwards each callback once to the app on the main thread. The
     * capsule stops when the network's screen closes.
     */
    public static final class RewardVideoAdListener extends DirichletAdListener<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public DirichletRewardVideoAd.RewardAdInteractionListener interactionListener;
        /**
         * Volatile so a write on one thread is seen by reads on another; the capsule, the bridge
         * and the network all reach these flags.
         */
        volatile boolean rewarded;
        volatile boolean closed;

        @Override
        public void onShow(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad, View view) {
            super.onShow(ad, view);
            // Copying the field makes the null check and the posted call use the same listener,
            // even if it is replaced meanwhile.
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdShow);
            }
        }

        @Override
        public void onClick(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad, View view, MotionEvent event) {
            super.onClick(ad, view, event);
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdVideoBarClick);
            }
        }

        @Override
        public void onClose(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad) {
            // Both the network's close and the capsule's close may arrive here, but the app hears
            // onAdClose once.
            if (closed) {
                return;
            }
            closed = true;
            super.onClose(ad);
            ((DirichletRewardVideoInnerAd) ad).stopFallbackCapsule();
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdClose);
            }
        }

        @Override
        public void onVideoComplete(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad, long duration) {
            super.onVideoComplete(ad, duration);
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onVideoComplete);
            }
        }

        @Override
        public void onVideoError(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad, int code, String msg) {
            super.onVideoError(ad, code, msg);
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onVideoError);
            }
        }

        @Override
        public void onRewardVerify(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad, boolean verify, int amount,
                                   String name, int code, String msg) {
            if (rewarded) {
                return;
            }
            // A failed verify leaves the flag false, so a later success still passes: false then
            // true both reach the app, and a third call is dropped.
            rewarded = verify;
            super.onRewardVerify(ad, verify, amount, name, code, msg);
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                // The arguments are captured in the lambda, because the call runs later on the
                // main thread.
                mainHandler.post(() -> l.onRewardVerify(verify, amount, name, code, msg));
            }
        }

        @Override
        public void onSkip(DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> ad) {
            super.onSkip(ad);
            final DirichletRewardVideoAd.RewardAdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onSkippedVideo);
            }
        }
    }
}
