package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads of each ad type through TapAdNativeImpl, their errors and the bidding notices. */
@RunWith(RobolectricTestRunner.class)
public class TapAdNativeTest extends TapAdTestBase {
    final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    TapAdNativeImpl adNative() {
        return new TapAdNativeImpl(activity, TapAdManager.get().tapAdConfig);
    }

    static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    /** A listener of every ad type that keeps what it is handed, errors as "error code". */
    class Listener implements TapAdNative.RewardVideoAdListener, TapAdNative.SplashAdListener,
            TapAdNative.BannerAdListener, TapAdNative.FeedAdListener, TapAdNative.InterstitialAdListener {
        @Override
        public void onError(int code, String message) {
            results.add("error " + code);
        }

        @Override
        public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
            results.add(ad);
        }

        @Override
        public void onRewardVideoCached(TapRewardVideoAd ad) {
            results.add("cached");
        }

        @Override
        public void onSplashAdLoad(TapSplashAd ad) {
            results.add(ad);
        }

        @Override
        public void onBannerAdLoad(TapBannerAd ad) {
            results.add(ad);
        }

        @Override
        public void onFeedAdLoad(List<TapFeedAd> ads) {
            results.addAll(ads);
        }

        @Override
        public void onInterstitialAdLoad(TapInterstitialAd ad) {
            results.add(ad);
        }
    }

    Object await() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void eachAdTypeLoadsFromTheAdServer() throws Exception {
        TapAdNativeImpl adNative = adNative();
        Listener listener = new Listener();
        adNative.loadRewardVideoAd(request(backend.AdRoutes.SPACE_REWARD), listener);
        assertTrue(await() instanceof RewardVideoAdImpl);
        assertEquals("cached", await());
        adNative.loadFeedAd(request(backend.AdRoutes.SPACE_FEED), listener);
        assertTrue(await() instanceof FeedAdImpl);
        adNative.loadInterstitialAd(request(backend.AdRoutes.SPACE_INTERSTITIAL), listener);
        assertTrue(await() instanceof TapInterstitialAdImpl);
        adNative.loadSplashAd(request(backend.AdRoutes.SPACE_SPLASH), listener);
        assertTrue(await() instanceof SplashAdImpl);
        // the next splash comes from the sealed answer kept of the last bid, its ads checked
        // with the server's pre_load
        int splashBids = count("bid", "space_id", backend.AdRoutes.SPACE_SPLASH);
        AdDebounce.lastKeyTimes.clear();
        adNative.loadSplashAd(request(backend.AdRoutes.SPACE_SPLASH), listener);
        assertTrue(await() instanceof SplashAdImpl);
        assertEquals(splashBids, count("bid", "space_id", backend.AdRoutes.SPACE_SPLASH));
        assertTrue(records("pre_load").length() > 0);

        // the bid request carries the device and the media as CommonParams and the config give them
        JSONObject bid = last("bid", "space_id", backend.AdRoutes.SPACE_SPLASH);
        assertEquals(backend.AdRoutes.MEDIA_ID, bid.getLong("media_id"));
        assertEquals(activity.getPackageName(), bid.getString("package_name"));
        assertFalse(bid.getString("model").isEmpty());
        assertFalse(bid.getString("user_agent").isEmpty());
        assertFalse(bid.getString("adn_did").isEmpty());

        adNative.loadBannerAd(request(backend.AdRoutes.SPACE_BANNER), listener);
        assertTrue(await() instanceof BannerAdImpl);
    }


    @Test
    public void loadErrorsCarryTheirCodes() throws Exception {
        Listener listener = new Listener();
        adNative().loadBannerAd(null, listener);
        assertEquals("error 100002", await());
        new TapAdNativeImpl(activity, null).loadBannerAd(request(backend.AdRoutes.SPACE_BANNER), listener);
        assertEquals("error 100004", await());
        adNative().loadBannerAd(request(9999L), listener);
        assertEquals("error 103002", await());
        TapAdNativeImpl adNative = adNative();
        adNative.loadInterstitialAd(request(backend.AdRoutes.SPACE_INTERSTITIAL), listener);
        adNative.loadInterstitialAd(request(backend.AdRoutes.SPACE_INTERSTITIAL), listener);
        waitFor(() -> results.contains("error 103004"));
    }


    @Test
    public void winAndLossNoticesFillTheirMacros() throws Exception {
        Listener listener = new Listener();
        adNative().loadRewardVideoAd(request(backend.AdRoutes.SPACE_REWARD), listener);
        RewardVideoAdImpl ad = (RewardVideoAdImpl) await();
        Map<String, Object> win = new HashMap<>();
        win.put("expect_cost_price", 1500);
        ad.sendWinNotification(win);
        waitFor(() -> last("win", "dsp_track_id", ad.adInfo.trackId) != null);
        JSONObject notice = last("win", "dsp_track_id", ad.adInfo.trackId);
        assertEquals("1500", notice.getString("win_price"));
        assertEquals(String.valueOf(backend.AdRoutes.MEDIA_ID), notice.getString("media_id"));
        assertEquals("50102004", notice.getString("x_code"));

        Map<String, Object> loss = new HashMap<>();
        loss.put("lose_reason", 1);
        ad.sendLossNotification(loss);
        // a loss goes to the global config's loss URL, with the win URL's query and the request
        waitFor(() -> last("loss", "track_id", ad.adInfo.trackId) != null);
        JSONObject lossNotice = last("loss", "track_id", ad.adInfo.trackId);
        assertEquals("1", lossNotice.getString("lose_reason"));
        assertEquals(ad.adInfo.trackBackData.requestId, lossNotice.getString("request_id"));
    }

}
