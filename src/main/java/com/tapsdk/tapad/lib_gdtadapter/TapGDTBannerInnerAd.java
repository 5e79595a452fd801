/*
 * Wraps a loaded UnifiedBannerView so the mediation layer can show, price and dispose of it, with
 * each override forwarding to that one view. innerShow attaches the view to the activity's content
 * frame, pinned to the top or bottom edge with a margin. getInternalBannerView reports the view to
 * the listener before returning it, so a show through innerShow also triggers that report. Bid
 * results go back to the SDK as maps built by Utils.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTBannerInnerAd extends DirichletBannerInnerAd {
    /**
     * Supplied by the load runnable that created this wrapper; destroy releases it.
     */
    UnifiedBannerView bannerView;

    TapGDTBannerInnerAd(UnifiedBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(bannerView.getExtraInfo());
    }

    @Override
    protected View getInternalBannerView() {
        // Notifies the listener with the raw view on every call, including the call made from
        // innerShow.
        getListener().codebitGetView(this, bannerView);
        return bannerView;
    }

    @Override
    protected void innerShow(Activity activity, int area, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Area 0 pins the banner to the top, using y as the top margin; any other area pins it to
        // the bottom, using y as the bottom margin. For example, area 1 with y 120 leaves a 120 px
        // gap above the screen bottom.
        if (area == 0) {
            params.setMargins(0, y, 0, 0);
            params.gravity = Gravity.TOP | Gravity.CENTER;
        } else {
            params.setMargins(0, 0, 0, y);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }
        View v = getInternalBannerView();

        // A view can have only one parent, so it is first detached from any earlier container; a
        // second innerShow therefore moves the banner instead of throwing from addView.
        ViewParent parent = v.getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }

        if (v != null) {
            // The android.R.id.content view inside the decor view holds the activity layout, so
            // the gravity and margins set above take effect there.
            FrameLayout viewGroup = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            viewGroup.addView(v, params);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        bannerView.destroy();
    }

    @Override
    public boolean isValid() {
        return bannerView.isValid();
    }

    @Override
    protected long getAAA() {
        return bannerView.getECPM();
    }

    @Override
    public void innerWin(long nextPrice, long sPrice, String sBid) {
        bannerView.sendWinNotification(Utils.getWinMap(nextPrice, sPrice));
    }

    @Override
    public void innerLoss(long l, String sBid, String sAd) {
        bannerView.sendLossNotification(Utils.getLossMap(l, sBid, sAd));
    }
}
