package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandIn;
import com.qq.e.comm.util.StandInAd;

import java.util.Map;

/**
 * Stand-in for one GDT express ad: a view that renders a plain ad, counts the exposure when it
 * is attached and reports clicks.
 */
public class NativeExpressADView extends FrameLayout {

    private final StandInAd ad;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.ad = new StandInAd(posId);
        this.listener = listener;
    }

    /**
     * Rendering here only draws a plain view of fixed height 300 and succeeds whenever the ad is
     * valid, unlike GDT's rendered express template.
     */
    public void render() {
        StandIn.MAIN.post(() -> {
            if (ad.isValid()) {
                View content = StandIn.adView(getContext(), "GDT express feed " + ad.getExtraInfo().get("pos_id"));
                content.setOnClickListener(v -> listener.onADClicked(this));
                removeAllViews();
                addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                rendered = true;
                listener.onRenderSuccess(this);
                if (isAttachedToWindow()) {
                    expose();
                }
            } else {
                listener.onRenderFail(this);
            }
        });
    }

    private void expose() {
        if (rendered && !exposed) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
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
