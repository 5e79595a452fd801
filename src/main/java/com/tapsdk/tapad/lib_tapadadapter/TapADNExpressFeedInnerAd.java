/*
 * Wraps one TapFeedAd and renders it through TapAd. TapAd's render listener reports success or
 * failure and arms a one-shot attach listener that later sends the show event. Price, extra info
 * and bid notices go straight to the ad, and destroy disposes it.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.ExpressRenderListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;

import java.util.Map;

/**
 * TapAd's feed ad rendered by TapAd in the mediation; it counts as shown once its view is
 * attached.
 */
class TapADNExpressFeedInnerAd extends DirichletExpressFeedInnerAd {

    private final TapFeedAd ad;

    TapADNExpressFeedInnerAd(TapFeedAd ad) {
        this.ad = ad;
        ad.setExpressRenderListener(new ExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view) {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Removed on the first attach, so a view that is detached and reattached,
                        // e.g. in a scrolling list, reports its show only once.
                        v.removeOnAttachStateChangeListener(this);
                        getListener().onShow(TapADNExpressFeedInnerAd.this, v);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                // Render success is sent at once, before any attach, with the view's current width
                // and height.
                getListener().onRenderSuccess(TapADNExpressFeedInnerAd.this, view, view.getWidth(), view.getHeight());
            }

            @Override
            public void onRenderFail(View view, TapFeedAd failed, int code, String message) {
                getListener().onRenderFail(TapADNExpressFeedInnerAd.this, view, code, message);
            }
        });
    }

    /**
     * Builds a new default TapAd FeedOption on each call. It is a different class from the
     * mediation's FeedOption, hence the full name.
     */
    private static com.tapsdk.tapad.feed.FeedOption option() {
        return new com.tapsdk.tapad.feed.FeedOption();
    }

    @Override
    public void render(FeedOption feedOption) {
        ad.render(option());
    }

    @Override
    public void render(Activity activity, FeedOption feedOption) {
        ad.render(activity, option());
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return TapADNAds.extra(ad.getMediaExtraInfo());
    }

    @Override
    protected long getAAA() {
        return ad.getPrice();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String bidder) {
        ad.sendWinNotification(TapADNAds.win(secondPrice, winPrice));
    }

    @Override
    public void innerLoss(long winPrice, String reason, String winBidder) {
        ad.sendLossNotification(TapADNAds.loss(winPrice, winBidder));
    }

    @Override
    public void destroy() {
        super.destroy();
        ad.dispose();
    }
}
