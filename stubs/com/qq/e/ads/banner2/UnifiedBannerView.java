package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

import java.util.Map;

/**
 * Stand-in for GDT's banner: a view that loads its ad from the position id, counts the exposure
 * when it is attached, and closes from its close mark.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private final StandInAd ad;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        this.ad = new StandInAd(posId);
    }

    /**
     * The refresh interval is ignored here, so this banner never reloads by itself, unlike GDT's
     * banner, which refreshes its ad every given number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            View content = StandIn.adView(getContext(), "GDT banner " + posId);
            content.setOnClickListener(v -> listener.onADClicked());
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
            View close = StandIn.adView(getContext(), "×");
            close.setOnClickListener(v -> {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                listener.onADClosed();
            });
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            listener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && getChildCount() > 0) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public Map<String, Object> getExtraInfo() {
        return ad.getExtraInfo();
    }

    public boolean isValid() {
        return ad.isValid();
    }

    public int getECPM() {
        return ad.getECPM();
    }

    public void sendWinNotification(Map<String, Object> info) {
        ad.sendWinNotification(info);
    }

    public void sendLossNotification(Map<String, Object> info) {
        ad.sendLossNotification(info);
    }

    public void destroy() {
        ad.destroy();
        removeAllViews();
    }
}
