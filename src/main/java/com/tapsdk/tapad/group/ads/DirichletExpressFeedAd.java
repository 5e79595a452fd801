/*
 * Public face of an express feed ad. It holds the network-specific DirichletExpressFeedInnerAd and
 * registers itself as that ad's outer ad in the constructor. Render, bidding, validity, extra
 * info, destroy and listener calls are all forwarded to it unchanged.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.ads.feed.FeedOption;

import java.util.Map;

public class DirichletExpressFeedAd extends ABDirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> {

    /**
     * Inner ad that every public method delegates to, set in the constructor.
     */
    DirichletExpressFeedInnerAd ad;

    public DirichletExpressFeedAd(DirichletExpressFeedInnerAd ad) {
        super(ad);
        this.ad = ad;
        this.ad.setOuterAd(this);
    }

    public void render(FeedOption feedOption) {
        ad.render(feedOption);
    }

    public void render(Activity activity, FeedOption feedOption) {
        ad.render(activity, feedOption);
    }

    public void destroy() {
        this.ad.destroy();
    }

    public void win(long myPriceCPM) {
        ad.win(myPriceCPM);
    }

    public void loss(long winnerPrice, String payType, String levelTag) {
        ad.loss(winnerPrice, payType, levelTag);
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return this.ad.getDirichletExtraInfo();
    }

    public boolean isValid() {
        return this.ad.isValid();
    }

    /**
     * The listener takes effect only if the inner ad uses an ExpressFeedAdListener, and its
     * callbacks then arrive on the main thread.
     */
    public void setExpressRenderListener(ExpressRenderListener expressRenderListener) {
        this.ad.setExpressRenderListener(expressRenderListener);
    }

    /**
     * Callbacks delivered by ExpressFeedAdListener. onRenderSuccess receives the ad view wrapped
     * in a DirichletAdView when the view has a context, and onAdClosed is always given null.
     */
    public interface ExpressRenderListener {

        /**
         * 广告渲染失败
         *
         * @param errorMessage 错误信息
         */
        void onRenderFail(View view, DirichletExpressFeedAd ad, int errorCode, String errorMessage);

        void onRenderSuccess(View view);

        void onAdClicked(View view);

        void onAdShow(View view);

        void onAdClosed(View view);
    }
}
