package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

/**
 * Stand-in for GDT's interstitial: loaded from the position id, shown as a dialog (half screen or,
 * for the full-screen kind, with its video callbacks) that closes from its close mark.
 */
public class UnifiedInterstitialAD extends StandInAd {

    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    /**
     * Loading makes no request here: it only checks StandIn.loadError and then reports received,
     * cached and rendered at once, while GDT fetches and renders the ad before these callbacks.
     */
    private void load() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void show(Activity activity) {
        open(activity, false);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, true);
    }

    private void open(Activity activity, boolean fullScreen) {
        dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        View close = StandIn.adView(activity, "×");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close);
        View ad = StandIn.adView(activity, "GDT interstitial " + posId);
        ad.setOnClickListener(v -> listener.onADClicked());
        content.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (fullScreen && mediaListener != null) {
                mediaListener.onVideoPageClose();
            }
            listener.onADClosed();
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
        if (fullScreen && mediaListener != null) {
            mediaListener.onVideoInit();
            // No video plays in this stub; a fixed one-second timer stands for it, and
            // onVideoComplete fires only if the dialog is still showing then.
            mediaListener.onVideoReady(VIDEO_MS);
            mediaListener.onVideoStart();
            StandIn.MAIN.postDelayed(() -> {
                if (dialog.isShowing()) {
                    mediaListener.onVideoComplete();
                }
            }, VIDEO_MS);
        }
    }

    private static final long VIDEO_MS = 1000;
}
