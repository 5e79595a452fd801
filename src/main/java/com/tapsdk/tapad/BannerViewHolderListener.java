/*
 * Callback object for a BannerViewHolder that keeps a reference to the BannerComponent it belongs
 * to.
 */
package com.tapsdk.tapad;

/**
 * BannerComponent 的视图回调
 */
public final class BannerViewHolderListener implements BannerViewHolder.Callback {
    public final BannerComponent owner;

    public BannerViewHolderListener(BannerComponent owner) {
        this.owner = owner;
    }

}
