/*
 * Adapts the floating dialog's back-key interceptor to the feed ad: intercept returns whatever
 * showOverlay returns, so the ad's answer becomes the interceptor's answer.
 */
package com.tapsdk.tapad;

/**
 * The feed ad's overlay hands its catch of the back key to the ad, as a click on the overlay.
 */
public final class ViewCallback implements FloatingDialog.BackInterceptor {
    public final FeedAdImpl feedAd;

    public ViewCallback(FeedAdImpl feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    public boolean intercept() {
        return feedAd.showOverlay();
    }
}
