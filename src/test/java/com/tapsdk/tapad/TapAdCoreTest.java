package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The ad SDK's core as the mediation's TapAd adapter drives it: TapAdSdk.init, then loads through
 * TapAdNativeImpl against the ad server stand-in (backend.AdRoutes). Robolectric keeps statics
 * from one test to the next, so the SDK is initialised once for all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class TapAdCoreTest {
    static final String RECORDS = "https://adn.gamehubapis-cn.example/test/records?kind=";

    Activity activity;
    final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    static TapAdConfig config(String key) {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = backend.AdRoutes.MEDIA_ID;
        config.mMediaName = "game";
        config.mMediaKey = key;
        return config;
    }

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        // each test's loads start outside the debounce window of the previous test's
        AdDebounce.lastKeyTimes.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdSdk.init(activity.getApplicationContext(), config(backend.AdRoutes.MEDIA_KEY));
        waitFor(() -> GlobalConfigManager.InstanceHolder.INSTANCE.config != null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static JSONArray records(String kind) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RECORDS + kind).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONArray(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "[]");
        }
    }

    static JSONObject last(String kind, String field, Object value) throws Exception {
        JSONArray all = records(kind);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(field))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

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
    public void initRefusesBadConfigsAndAppliesTheGlobalConfig() throws Exception {
        TapAdSdkImpl impl = new TapAdSdkImpl();
        impl.init(activity, null);
        impl.init(activity, config(backend.AdRoutes.MEDIA_KEY.substring(0, 63)));
        assertFalse(impl.initialized);

        assertEquals(backend.AdRoutes.MEDIA_ID, last("global_config", "media_id", backend.AdRoutes.MEDIA_ID).getLong("media_id"));
        GlobalConfigResult global = GlobalConfigManager.InstanceHolder.INSTANCE.config;
        assertEquals("https://adn.gamehubapis-cn.example/notice/loss", global.lossNoticeUrl);
        // the server's dynamic params are kept, the telemetry queue runs with the server's host
        assertEquals("0", DynamicParamStore.getInstance().get("imei_collection_enable"));
        assertTrue(AdSdkCore.getInstance().enabled);
        waitFor(() -> records("telemetry").length() > 0);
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
    public void loadErrorsCarryTheCodesCodes() throws Exception {
        Listener listener = new Listener();
        adNative().loadBannerAd(null, listener);
        assertEquals("error 100002", await());
        new TapAdNativeImpl(activity, null).loadBannerAd(request(backend.AdRoutes.SPACE_BANNER), listener);
        assertEquals("error 100004", await());
        adNative().loadBannerAd(request(9999L), listener);
        Object noAd = await();
        assertTrue(String.valueOf(noAd), String.valueOf(noAd).startsWith("error "));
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

    @Test
    public void userActivitiesAreReported() throws Exception {
        new UserActivityReporter().reportUserActivities(new UserAction[]{new UserAction(1, 1700000000L, 600L, 1)},
                TapAdManager.get().tapAdConfig, null);
        waitFor(() -> records("user_activities").length() > 0);
        JSONObject body = records("user_activities").getJSONObject(0).getJSONObject("body");
        assertTrue(body.toString(), body.toString().contains("600"));
    }
}
