/*
 * Static helpers for the TapAd adapters. They build a TapAd request from a code bit's config and
 * the mediation request, build the win and loss notification maps, and convert extra info with
 * UIUtils.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What TapAd's inner ads share: the TapAd request of a code bit, the bidding notices' parameters
 * and the extra info as the mediation reads it.
 */
final class TapADNAds {

    private TapADNAds() {
    }

    /** The TapAd request for the code bit's space; null when its space id is no number. */
    static AdRequest request(AdCodeBitConfig config, DirichletAdRequest request) {
        long spaceId;
        try {
            // A null or non-numeric space id, e.g. "abc", throws NumberFormatException here, so
            // callers must handle a null request.
            spaceId = Long.parseLong(config.getNetworkSpaceId());
        } catch (NumberFormatException e) {
            return null;
        }
        // Null strings become empty strings before they reach the builder. minaId, the reward
        // amount and the accepted size are passed through unchanged.
        return new AdRequest.Builder()
                .withSpaceId(spaceId)
                .withMinaId(request.minaId)
                .withQuery(request.query == null ? "" : request.query)
                .withExtra1(request.extra1 == null ? "" : request.extra1)
                .withUserId(request.userId == null ? "" : request.userId)
                .withRewardName(request.rewardName == null ? "" : request.rewardName)
                .withRewardAmount(request.rewardAmount)
                .withExpressViewAcceptedSize(request.expressViewAcceptedWidth, request.expressViewAcceptedHeight)
                .build();
    }

    static Map<String, Object> win(long secondPrice, long winPrice) {
        Map<String, Object> params = new HashMap<>();
        // expect_cost_price carries the second price, e.g. secondPrice 80 and winPrice 100 give
        // {expect_cost_price=80, win_price=100}.
        params.put("expect_cost_price", secondPrice);
        params.put("win_price", winPrice);
        return params;
    }

    static Map<String, Object> loss(long winPrice, String winBidder) {
        Map<String, Object> params = new HashMap<>();
        params.put("win_price", winPrice);
        // The loss reason is always 1, whatever reason the mediation gave; a null winner becomes
        // an empty string.
        params.put("loss_reason", 1);
        params.put("winner", winBidder == null ? "" : winBidder);
        return params;
    }

    static Map<String, Object> extra(Map<String, Object> mediaExtra) {
        return UIUtils.transferExtraInfo(mediaExtra);
    }
}
