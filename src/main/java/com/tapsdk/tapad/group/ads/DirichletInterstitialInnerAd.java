/*
 * Base for network-specific interstitial ads. Subclasses implement innerShow, and the constructor
 * hands the parent an InterstitialAdListener. show reports the display to the listener before
 * delegating to innerShow. Show, click and close events pass through the base listener handling
 * and, when the app has set an interaction listener, are posted to it on the main thread. Destroy
 * and render events go only to the base handling.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.group.AdType;

public abstract class DirichletInterstitialInnerAd extends DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> {

    protected abstract void innerShow(Activity activity);

    /**
     * Silently ignored unless the listener is an InterstitialAdListener, the type the constructor
     * supplies.
     */
    public void setInteractionListener(DirichletInterstitialAd.InterstitialAdInteractionListener listener) {
        if (getListener() instanceof InterstitialAdListener) {
            ((InterstitialAdListener) getListener()).interactionListener = listener;
        }
    }

    public void show(Activity activity) {
        // spaceShow runs before innerShow, so the show attempt is recorded even if the subclass
        // then fails to display.
        getListener().spaceShow(this, activity);
        innerShow(activity);
    }

    @Override
    public AdType getAdType() {
        return AdType.InterstitialAd;
    }

    public DirichletInterstitialInnerAd() {
        super(new InterstitialAdListener());
    }

    /**
     * Only show, click and close reach the app's listener, each posted to the main looper after
     * the base handling.
     */
    public final static class InterstitialAdListener extends DirichletAdListener<DirichletInterstitialInnerAd, DirichletInterstitialAd> {

        /**
         * Posted callbacks run on the UI thread, whatever thread the network reports from.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public DirichletInterstitialAd.InterstitialAdInteractionListener interactionListener;

        @Override
        final public void onClick(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent, View adView, MotionEvent answerLocator) {
            super.onClick(parent, adView, answerLocator);
            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdClick();
                });
            }
        }

        @Override
        final public void onClose(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent) {
            super.onClose(parent);
            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdClose();
                });
            }
        }

        @Override
        final public void onDestroy(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent) {
            super.onDestroy(parent);
        }

        @Override
        final public void onShow(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent, View adView) {
            super.onShow(parent, adView);

            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdShow();
                });
            }
        }

        /**
         * Render success and failure go to the base listener only, because the app's interstitial
         * listener has no render callbacks.
         */
        @Override
        final public void onRenderSuccess(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent, View adView, float viewWidth, float viewHeight) {
            super.onRenderSuccess(parent, adView, viewWidth, viewHeight);
        }

        @Override
        final public void onRenderFail(DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> parent, View adView, int errorCode, String errorMessage) {
            super.onRenderFail(parent, adView, errorCode, errorMessage);
        }
    }

}
