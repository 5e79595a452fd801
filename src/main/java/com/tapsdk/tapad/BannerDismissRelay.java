/*
 * Holds only its host dialog and reads the host's portrait and landscape banner fields afresh on
 * every download callback. A banner attached or cleared after this listener is registered is
 * therefore picked up on the next event. All five callbacks run the same refresh and pass on no
 * data from the download itself.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomPortraitBannerView;

/**
 * Forwards download state changes to whichever floating banner view is shown.
 */
public final class BannerDismissRelay implements DownloadManager.DownloadStateListener {
    /**
     * The dialog whose banner fields are read; it is fixed at construction.
     */
    public final FloatingAdDialog host;

    public BannerDismissRelay(FloatingAdDialog host) {
        this.host = host;
    }

    /**
     * Every download callback only refreshes the button label; the progress is ignored. The
     * portrait banner takes precedence; the landscape one is refreshed only when no portrait
     * banner is set, and nothing happens when neither is.
     */
    @Override
    public final void onProgress(int signalCode) {
        FloatBottomPortraitBannerView portraitBanner = host.portraitBanner;
        if (portraitBanner != null) {
            portraitBanner.updateButtonText();
        } else {
            FloatBottomLandscapeBannerView landscapeBanner = host.landscapeBanner;
            if (landscapeBanner != null) landscapeBanner.updateButtonText();
        }
    }

    /**
     * Same refresh as onProgress, run when a download starts.
     */
    @Override
    public final void onStart() {
        FloatBottomPortraitBannerView portraitBanner = host.portraitBanner;
        if (portraitBanner != null) {
            portraitBanner.updateButtonText();
        } else {
            FloatBottomLandscapeBannerView landscapeBanner = host.landscapeBanner;
            if (landscapeBanner != null) landscapeBanner.updateButtonText();
        }
    }

    /**
     * Same refresh, run when a download pauses.
     */
    @Override
    public final void onPause() {
        FloatBottomPortraitBannerView portraitBanner = host.portraitBanner;
        if (portraitBanner != null) {
            portraitBanner.updateButtonText();
        } else {
            FloatBottomLandscapeBannerView landscapeBanner = host.landscapeBanner;
            if (landscapeBanner != null) landscapeBanner.updateButtonText();
        }
    }

    /**
     * Same refresh, run on a download error.
     */
    @Override
    public final void onError() {
        FloatBottomPortraitBannerView portraitBanner = host.portraitBanner;
        if (portraitBanner != null) {
            portraitBanner.updateButtonText();
        } else {
            FloatBottomLandscapeBannerView landscapeBanner = host.landscapeBanner;
            if (landscapeBanner != null) landscapeBanner.updateButtonText();
        }
    }

    /**
     * Same refresh, run when a download completes.
     */
    @Override
    public final void onComplete() {
        FloatBottomPortraitBannerView portraitBanner = host.portraitBanner;
        if (portraitBanner != null) {
            portraitBanner.updateButtonText();
        } else {
            FloatBottomLandscapeBannerView landscapeBanner = host.landscapeBanner;
            if (landscapeBanner != null) landscapeBanner.updateButtonText();
        }
    }
}
