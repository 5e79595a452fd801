/*
 * Immutable pair of reward and interstitial placement ids that AdManager builds from the server
 * response and caches.
 */
package com.game.usdk.plugin.ad;

public final class AdConfig {

    public final String rewardAdPlacementId;
    public final String interstitialAdPlacementId;

    public AdConfig(String rewardAdPlacementId, String interstitialAdPlacementId) {
        this.rewardAdPlacementId = rewardAdPlacementId;
        this.interstitialAdPlacementId = interstitialAdPlacementId;
    }
}
