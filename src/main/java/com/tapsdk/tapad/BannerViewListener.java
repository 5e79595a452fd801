/*
 * Implements the banner component's listener for template banners. Start, load and end are
 * ignored. A click runs the ad's action through AdActionHelper with the presenter's config, then
 * notifies the media's interaction listener. Close detaches the banner's view from its parent.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The template banner's events: a click runs the ad's action and tells the media; the close
 * button takes the banner off the screen.
 */
public final class BannerViewListener implements BannerComponent.BannerListener {
    public final Activity activity;
    public final AdPresenter presenter;
    public final TapBannerAd.BannerInteractionListener interactionListener;
    /** The banner's view, once it is built. */
    public final View[] views;

    public BannerViewListener(Activity activity, AdPresenter presenter,
                              TapBannerAd.BannerInteractionListener interactionListener, View[] views) {
        this.activity = activity;
        this.presenter = presenter;
        this.interactionListener = interactionListener;
        this.views = views;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoad(AdInfo adInfo) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onClickSupplement(AdInfo adInfo) {
        // The ad action runs before the media is told of the click.
        AdActionHelper.performAction(activity, adInfo, presenter.adConfig, 0, true, false, null);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onClose() {
        // views is a shared one-element array filled once the banner is built, so its slot can
        // still be null when close arrives.
        View view = views[0];
        // Only a ViewGroup parent can remove the view; a null parent or any other kind leaves it
        // as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
