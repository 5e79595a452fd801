package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.ADActivity;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GDT's reward video: the ad is built from the position id. Showing it opens the
 * full-screen activity: shown and exposed, the video completes after a second and the reward
 * follows; closing the screen closes the ad. An ad shows once.
 */
public class RewardVideoAD extends StandInAd {

    private static final long VIDEO_MS = 1000;

    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options = new ServerSideVerificationOptions();
    private boolean loaded;
    private boolean shown;

    /**
     * The context is ignored in this stub, while the SDK uses it to set up the ad.
     */
    public RewardVideoAD(android.content.Context context, String posId, RewardVideoADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            // Reported as cached at once in this stub, while the SDK reports this only after the
            // video has downloaded.
            listener.onVideoCached();
        });
    }

    @Override
    public boolean isValid() {
        return loaded && !shown && super.isValid();
    }

    public void showAD(Activity activity) {
        if (!isValid()) {
            StandIn.MAIN.post(() -> listener.onError(new AdError(5002, "ad is not valid")));
            return;
        }
        shown = true;
        ADActivity.start(activity, new ADActivity.Screen() {
            @Override
            public View create(Activity screen) {
                View view = StandIn.adView(screen, "GDT reward video " + posId);
                view.setOnClickListener(v -> listener.onADClick());
                return view;
            }

            @Override
            public void onShown(Activity screen) {
                listener.onADShow();
                listener.onADExpose();
                StandIn.MAIN.postDelayed(() -> {
                    if (!screen.isFinishing()) {
                        listener.onVideoComplete();
                        Map<String, Object> reward = new HashMap<>();
                        reward.put("transId", requestId);
                        reward.put("customData", options.getCustomData());
                        listener.onReward(reward);
                    }
                }, VIDEO_MS);
            }

            @Override
            public void onClosed() {
                listener.onADClose();
            }
        });
    }
}
