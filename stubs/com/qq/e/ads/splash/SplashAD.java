package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

/**
 * Stand-in for GDT's splash: fetched from the position id, shown in the app's container for three
 * seconds (ticking each second) or until skipped, then dismissed.
 */
public class SplashAD extends StandInAd {

    private static final long SHOW_MS = 3000;

    private final SplashADListener listener;
    private long remaining = SHOW_MS;
    private boolean dismissed;

    /**
     * Context and timeout are ignored in this stub, while in the SDK the last argument limits how
     * long a fetch may take before onNoAD.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int timeout) {
        super(posId);
        this.listener = listener;
    }

    /**
     * Does nothing in this stub, while the SDK uses it to cache splash material ahead of a later
     * fetch.
     */
    public void preLoad() {
    }

    public void fetchAdOnly() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADLoaded(expireTime);
            }
        });
    }

    public void showAd(ViewGroup container) {
        FrameLayout root = new FrameLayout(container.getContext());
        View ad = StandIn.adView(container.getContext(), "GDT splash " + posId);
        ad.setOnClickListener(v -> listener.onADClicked());
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View skip = StandIn.adView(container.getContext(), "跳过");
        skip.setOnClickListener(v -> dismiss(container, root));
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        tick(container, root);
    }

    private void tick(ViewGroup container, View root) {
        if (dismissed) {
            return;
        }
        listener.onADTick(remaining);
        if (remaining <= 0) {
            dismiss(container, root);
            return;
        }
        remaining -= 1000;
        StandIn.MAIN.postDelayed(() -> tick(container, root), 1000);
    }

    private void dismiss(ViewGroup container, View root) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        container.removeView(root);
        listener.onADDismissed();
    }
}
