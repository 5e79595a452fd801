package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's client bidding: the app tells an ad it won or lost.
 */
public interface TTClientBidding {
    void win(Double auctionPrice);

    void loss(Double auctionPrice, String lossReason, String winBidder);
}
