/*
 * Adapts a network-specific banner ad to the group ad framework. Subclasses supply the raw banner
 * view and the show logic, and this class reports each step to its listener. getBannerView reports
 * the fetch, then does one of three things: it reports a render failure when no view exists, hands
 * back the raw view when it has no context, or wraps the view in a DirichletAdView. The wrapper is
 * built only once and is cached. show reports the display before delegating to innerShow, and
 * destroy drops the wrapper so a later getBannerView builds a new one.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.views.DirichletAdView;

public abstract class DirichletBannerInnerAd extends DirichletAd<DirichletBannerInnerAd, DirichletBannerAd> {

    /**
     * Built on the first getBannerView that has a view with a context, then reused. It is volatile
     * so the unlocked null check in getBannerView sees a wrapper that another thread published.
     */
    private volatile DirichletAdView dirichletBannerView = null;

    protected abstract View getInternalBannerView();

    protected abstract void innerShow(Activity activity, int position, int margin);

    public View getBannerView() {
        View view = getInternalBannerView();

        // The fetch is reported before the null check, so the listener hears of it even when view
        // is null.
        getListener().spaceGetView(this, view);

        if (view == null) {
            // The failure is reported with code -1 and the null view, and the caller gets null.
            getListener().onRenderFail(this, view, -1, "banner view 为空");
            return null;
        }

        Context context = getViewContext(view);
        // getViewContext is null only for a null view, which was excluded above, so this branch is
        // taken when the view itself has no context; that view is returned unwrapped.
        if (context == null) {
            return view;
        }

        // Double-checked locking: the outer check skips the lock once the wrapper exists, and the
        // inner check stops two threads that both saw null from building two wrappers. Because the
        // wrapper is cached, later calls return it even if the subclass now supplies a different
        // view.
        if (dirichletBannerView == null) {
            synchronized (this) {
                if (dirichletBannerView == null) {
                    dirichletBannerView = new DirichletAdView(context);
                    // Only AD_IQY gets explicit width and height from the ad slot; every other
                    // network uses the plain setAdContent.
                    if (getConfig().getAdNetworkType() != AdNetworkType.AD_IQY) {
                        dirichletBannerView.setAdContent(view, "banner", getConfig().getAdNetworkType());
                    } else {
                        int width = getAdSlot().expressViewAcceptedWidth;
                        int height = getAdSlot().expressViewAcceptedHeight;

                        // 未指定宽度时使用默认宽度
                        if (width < 0) {
                            // A negative accepted width, for example -1, becomes
                            // DensityUtils.screenWidth; height is passed on as is, negative or
                            // not.
                            width = DensityUtils.screenWidth;
                        }
                        dirichletBannerView.setAdContent(view, "banner", getConfig().getAdNetworkType(), width, height);
                    }
                }
            }
        }

        return dirichletBannerView;
    }

    private Context getViewContext(View view) {
        if (view != null) {
            return view.getContext();
        } else {
            return null;
        }
    }

    /**
     * The show is reported to the listener before the subclass displays the ad.
     */
    public void show(Activity activity, int position, int margin) {
        getListener().spaceShow(this, activity);
        innerShow(activity, position, margin);
    }

    /**
     * Has effect only when the listener is a BannerAdListener, as the constructor supplies;
     * otherwise the call is ignored.
     */
    public void setBannerInteractionListener(DirichletBannerAd.BannerInteractionListener listener) {
        if (getListener() instanceof BannerAdListener) {
            ((BannerAdListener) getListener()).interactionListener = listener;
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.Banner;
    }

    public void destroy() {
        // The parent is destroyed first, then the wrapper is destroyed and cleared.
        super.destroy();
        if (this.dirichletBannerView != null) {
            this.dirichletBannerView.destroy();
        }
        this.dirichletBannerView = null;
    }

    public DirichletBannerInnerAd() {
        super(new BannerAdListener());
    }

    /**
     * Each override runs the base handling first. Then, if the app set an interaction listener, it
     * posts the matching callback to the main looper. Destroy notifies no interaction listener.
     */
    public final static class BannerAdListener extends DirichletAdListener<DirichletBannerInnerAd, DirichletBannerAd> {

        /**
         * Posted callbacks run on the UI thread, whatever thread reported the event.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public DirichletBannerAd.BannerInteractionListener interactionListener;

        @Override
        final public void onClick(DirichletAd<DirichletBannerInnerAd, DirichletBannerAd> parent, View adView, MotionEvent answerLocator) {
            super.onClick(parent, adView, answerLocator);
            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdClick();
                });
            }
        }

        @Override
        final public void onClose(DirichletAd<DirichletBannerInnerAd, DirichletBannerAd> parent) {
            super.onClose(parent);
            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdClose();
                });
            }
        }

        @Override
        final public void onDestroy(DirichletAd<DirichletBannerInnerAd, DirichletBannerAd> parent) {
            super.onDestroy(parent);
        }

        @Override
        final public void onShow(DirichletAd<DirichletBannerInnerAd, DirichletBannerAd> parent, View adView) {
            super.onShow(parent, adView);

            if (this.interactionListener != null) {
                mainHandler.post(() -> {
                    interactionListener.onAdShow();
                });
            }
        }
    }

}
