/*
 * Wraps one NativeExpressADView from a feed load, together with the NativeExpressAD loader that
 * produced it. render applies the requested video auto-play policy on the loader and then asks the
 * view to render. The render outcome reaches the caller through the load runnable's callbacks
 * rather than a return value. Pricing, validity and bid results are forwarded to the view.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.ads.feed.VideoOption;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTExpressFeedAd extends DirichletExpressFeedInnerAd {
    /**
     * Every ad from the same load shares this loader, so setting its video option in render
     * affects all of them.
     */
    NativeExpressAD nativeExpressAD;
    NativeExpressADView nativeExpressADView;

    TapGDTExpressFeedAd(NativeExpressAD nativeExpressAD, NativeExpressADView nativeExpressADView) {
        this.nativeExpressAD = nativeExpressAD;
        this.nativeExpressADView = nativeExpressADView;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(nativeExpressADView.getExtraInfo());
    }

    @Override
    public void render(FeedOption option) {
        // GDT auto play policy: 1 = always, 0 = wifi only
        nativeExpressAD.setVideoOption(new com.qq.e.ads.cfg.VideoOption.Builder()
                .setAutoPlayPolicy(option.videoOption.autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS ? 1 : 0)
                .build());

        nativeExpressADView.render();
    }

    @Override
    public void render(Activity context, FeedOption option) {
        // The activity is not used; this overload behaves exactly like render(option).
        render(option);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only this ad's view is destroyed; the loader shared with the other ads is left
        // untouched.
        nativeExpressADView.destroy();
    }

    @Override
    public boolean isValid() {
        return nativeExpressADView.isValid();
    }

    @Override
    protected long getAAA() {
        return nativeExpressADView.getECPM();
    }

    @Override
    public void innerWin(long nextPrice, long sPrice, String sBid) {
        nativeExpressADView.sendWinNotification(Utils.getWinMap(nextPrice, sPrice));
    }

    @Override
    public void innerLoss(long l, String sBid, String sAd) {
        nativeExpressADView.sendLossNotification(Utils.getLossMap(l, sBid, sAd));
    }
}
