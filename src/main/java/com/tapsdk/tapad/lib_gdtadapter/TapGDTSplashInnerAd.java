/*
 * Wraps a fetched GDT SplashAD as a splash ad the mediation layer can show, check and settle in a
 * bid. Showing first reports the host Activity found from the container, then asks GDT to draw
 * into that container. Validity, eCPM and the win and loss notices are all read from or sent to
 * the same SplashAD. After destroy clears it, isValid returns false and innerShow does nothing.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTSplashInnerAd extends DirichletSplashInnerAd {

    SplashAD ad;
    long expireTime;
    DirichletAdRequest adRequest;

    public TapGDTSplashInnerAd(SplashAD ad, long expireTime, DirichletAdRequest adRequest) {
        this.ad = ad;
        this.expireTime = expireTime;
        this.adRequest = adRequest;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // The SDK's extra info is passed through UIUtils.transferExtraInfo rather than returned as
        // is.
        return UIUtils.transferExtraInfo(ad.getExtraInfo());
    }

    @Override
    protected void innerShow(ViewGroup container) {
        // Guards against a show after destroy has released the SplashAD.
        if (ad == null) {
            return;
        }
        // The show is reported before the SDK renders; the Activity passed may be null when none
        // can be found from the container.
        getListener().codebitShow(this, resolveActivity(container));
        ad.showAd(container);
    }

    @Override
    public long getExpirationTimestamp() {
        return expireTime;
    }

    @Override
    public void destroy() {
        super.destroy();
        // super.destroy runs first, then the reference is cleared, so any later isValid call
        // returns false.
        ad = null;
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isValid();
    }

    @Override
    protected long getAAA() {
        // Returns the SplashAD's eCPM directly; this reads the ad field without a null check.
        return ad.getECPM();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // The second price and win price are packed by Utils.getWinMap into the map format GDT
        // expects.
        ad.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        ad.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
    }

    /**
     * Finds the Activity behind a view by unwrapping ContextWrapper layers such as a themed
     * wrapper. For example, a ContextThemeWrapper around an Activity returns that Activity after
     * one step; a null view, or a chain with no Activity in it, gives null.
     */
    private Activity resolveActivity(View view) {
        if (view == null) return null;

        Context ctx = view.getContext();

        // 直接是 Activity
        if (ctx instanceof Activity) return (Activity) ctx;

        // 兼容 ContextThemeWrapper / ContextWrapper 等
        while (ctx instanceof ContextWrapper) {
            Context base = ((ContextWrapper) ctx).getBaseContext();
            // Stops when a wrapper returns itself as its base, which would otherwise loop forever.
            if (base == ctx) break;               // 防止死循环
            if (base instanceof Activity) return (Activity) base;
            ctx = base;
        }
        return null;
    }

}
