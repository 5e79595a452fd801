/*
 * Base for network-specific express feed ads. Subclasses implement the two render methods, and the
 * constructor hands the parent an ExpressFeedAdListener through which render, click, close and
 * show events flow. Each event goes through the base listener handling first. Then, if the app
 * registered an ExpressRenderListener, the event is posted to the main thread for it. On render
 * success the network's view is detached from its parent and wrapped in a DirichletAdView before
 * it is handed out. On render failure the message is extended with tracking identifiers.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.group.views.DirichletAdView;

public abstract class DirichletExpressFeedInnerAd extends DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> {

    abstract public void render(FeedOption feedOption);

    abstract public void render(Activity activity, FeedOption feedOption);

    /**
     * Ignored unless the listener is an ExpressFeedAdListener, the type the constructor passes to
     * the parent.
     */
    public void setExpressRenderListener(DirichletExpressFeedAd.ExpressRenderListener expressRenderListener) {
        if (getListener() instanceof ExpressFeedAdListener) {
            ((ExpressFeedAdListener) getListener()).expressRenderListener = expressRenderListener;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.ExpressFeedAd;
    }

    public DirichletExpressFeedInnerAd() {
        super(new ExpressFeedAdListener());
    }

    public final static class ExpressFeedAdListener extends DirichletAdListener<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> {

        /**
         * Bound to the main looper, so every callback for the app runs on the UI thread.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public DirichletExpressFeedAd.ExpressRenderListener expressRenderListener;

        @Override
        final public void onRenderFail(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent, View adView, int errorCode, String errorMessage) {
            super.onRenderFail(parent, adView, errorCode, errorMessage);

            if (this.expressRenderListener != null) {
                mainHandler.post(() -> {
                    // The message is built when the posted task runs. It joins the session id, the
                    // ad's adn track id, the network code and the network message with commas. For
                    // code 3 and message "timeout" it becomes sessionId,trackId,3,timeout.
                    String message = TrackingManager.getInstance().getSessionId() + "," + parent.getAdnTrackId() + "," + errorCode + "," + errorMessage;
                    // The app always receives the fixed code 200010, so the network's own code
                    // survives only inside the message.
                    this.expressRenderListener.onRenderFail(adView, parent.outerAd.get(), 200010, message);
                });
            }
        }

        @Override
        final public void onRenderSuccess(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent, View adView, float viewWidth, float viewHeight) {
            super.onRenderSuccess(parent, adView, viewWidth, viewHeight);

            if (this.expressRenderListener != null) {
                mainHandler.post(() -> {
                    // 将广告 view 从原父布局移出，再包一层 DirichletAdView 返回
                    if (adView == null || adView.getContext() == null) {
                        this.expressRenderListener.onRenderSuccess(adView);
                    } else {
                        // A view can have only one parent, so it is removed from its current
                        // ViewGroup before the DirichletAdView takes it as content.
                        if (adView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        // A new wrapper is built on every successful render; none is cached here.
                        DirichletAdView dirichletAdView = new DirichletAdView(adView.getContext());
                        dirichletAdView.setAdContent(adView, "express_feed", parent.config.getAdNetworkType());
                        this.expressRenderListener.onRenderSuccess(dirichletAdView);
                    }
                });
            }
        }

        @Override
        final public void onClick(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent, View adView, MotionEvent answerLocator) {
            super.onClick(parent, adView, answerLocator);
            if (this.expressRenderListener != null) {
                mainHandler.post(() -> {
                    this.expressRenderListener.onAdClicked(adView);
                });
            }
        }

        @Override
        final public void onClose(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent) {
            super.onClose(parent);
            if (this.expressRenderListener != null) {
                mainHandler.post(() -> {
                    // The close callback carries no view, so null is passed.
                    this.expressRenderListener.onAdClosed(null);
                });
            }
        }

        @Override
        final public void onDestroy(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent) {
            // Adds nothing to the base handling, and the app's render listener has no destroy
            // callback.
            super.onDestroy(parent);
        }

        @Override
        final public void onShow(DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedAd> parent, View adView) {
            super.onShow(parent, adView);
            if (this.expressRenderListener != null) {
                mainHandler.post(() -> {
                    this.expressRenderListener.onAdShow(adView);
                });
            }
        }
    }

}
