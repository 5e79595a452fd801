/*
 * Base for one network's splash. show records the id and reports the space show against the
 * container's activity. It then turns an expired ad into a render failure, or hands the container
 * to the subclass's innerShow. activityOf finds the hosting activity from a view's context, and
 * SplashAdListener relays show, click and close to the app's listener.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * Splash ad as seen by one network. A splash is valid until its expiration time; an expired one
 * is not shown.
 */
public abstract class DirichletSplashInnerAd extends DirichletAd<DirichletSplashInnerAd, DirichletSplashAd> {

    public DirichletSplashInnerAd() {
        super(new SplashAdListener());
    }

    protected abstract void innerShow(ViewGroup container);

    /** Milliseconds since the epoch after which the ad must not be shown; 0 for no limit. */
    public long getExpirationTimestamp() {
        return 0;
    }

    public void setSplashInteractionListener(DirichletSplashAd.SplashInteractionListener listener) {
        ((SplashAdListener) getListener()).interactionListener = listener;
    }

    public void show(ViewGroup container) {
        recordId();
        // The space show is reported before the expiry check, so an expired ad still counts as a
        // show attempt; the activity passed may be null.
        getListener().spaceShow(this, activityOf(container));
        long expiration = getExpirationTimestamp();
        // Expired when the timestamp is at or before now: with expiration 1000 and now 1000 the
        // show fails, and 0 always passes.
        if (expiration > 0 && expiration <= UIUtils.getTimeStamp()) {
            getListener().onRenderFail(this, container, -1, "splash expired");
            return;
        }
        innerShow(container);
    }

    @Override
    public AdType getAdType() {
        return AdType.SplashAd;
    }

    protected static Activity activityOf(View view) {
        Context context = view == null ? null : view.getContext();
        // Unwraps wrapper contexts until an activity appears; a wrapper whose base is itself ends
        // the loop instead of spinning.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        // Null when the view is null or no activity sits in the chain.
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * After the base handling, forwards show, click and close to the app on the main thread.
     */
    public static final class SplashAdListener extends DirichletAdListener<DirichletSplashInnerAd, DirichletSplashAd> {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public DirichletSplashAd.SplashInteractionListener interactionListener;

        @Override
        public void onShow(DirichletAd<DirichletSplashInnerAd, DirichletSplashAd> ad, View view) {
            super.onShow(ad, view);
            // Copied so the posted call uses the listener seen at callback time.
            final DirichletSplashAd.SplashInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdShow);
            }
        }

        @Override
        public void onClick(DirichletAd<DirichletSplashInnerAd, DirichletSplashAd> ad, View view, MotionEvent event) {
            super.onClick(ad, view, event);
            final DirichletSplashAd.SplashInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdClick);
            }
        }

        @Override
        public void onClose(DirichletAd<DirichletSplashInnerAd, DirichletSplashAd> ad) {
            super.onClose(ad);
            final DirichletSplashAd.SplashInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(l::onAdClose);
            }
        }
    }
}
