/*
 * Runs TapAd's network through the mediation against a CSJ bit in the same space. The outcome is
 * read from two sides: the ad server's win and loss records, counted through the test backend, and
 * the StandInAds notices. Every space call builds a new space from nextSpace, and the CSJ bit id
 * carries that space's id, so notices from earlier spaces can't match. The load helper picks the
 * loader by ad type, turns any error into an assertion failure and returns the ad for tests that
 * go on to show it.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.view.View;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.MediationTestBase;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TapAd's own network in the mediation: the adapter starts the TapAd SDK from the media config and
 * loads each kind of ad from the ad server's spaces; its bid (the ad server's price) wins against
 * a cheaper CSJ bid and loses against a dearer one, with the notices on both sides; its reward
 * video plays in TapAd's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TapAdNetworkTest extends MediationTestBase {

    private static final String AD_SERVER = "https://adn.gamehubapis-cn.example/test/records?kind=";
    /**
     * Network numbers used in the code bits: 1 for TapAd, 2 for CSJ.
     */
    private static final int TAP = 1;
    private static final int CSJ = 2;

    /**
     * Per-instance counter that starts at 40000 and is advanced by every space call.
     */
    private long nextSpace = 40000;

    /** A space where TapAd's space bids against CSJ's code bit of this price; returns its id. */
    private long space(long tapSpace, int adType, long csjPrice) throws Exception {
        // For example, the first call in a test with price 500 makes space 40000. Its CSJ bit is
        // csj_tap40000_500, and its TapAd bit id is the ad server's space number as text.
        long spaceId = nextSpace++;
        space(spaceId, adType, bit(TAP, String.valueOf(tapSpace), 0, 1, 1),
                bit(CSJ, "csj_tap" + spaceId + "_" + csjPrice, 0, 1, 1));
        return spaceId;
    }

    /**
     * Counts the entries the backend returns for the given kind, such as win or loss.
     */
    private static int records(String kind) throws Exception {
        return get(AD_SERVER + kind).length();
    }

    private static boolean csjNoticed(String kind, long spaceId) {
        // Scans a copy of the notices list, so notices added while the loop runs can't disturb it.
        for (String notice : new ArrayList<>(StandInAds.NOTICES)) {
            if (notice.startsWith(kind + ":csj_tap" + spaceId + "_")) {
                return true;
            }
        }
        return false;
    }

    private DirichletAdNative adNative() {
        return DirichletAdManager.get().createAdNative(activity);
    }

    private static DirichletAdRequest request(long spaceId) {
        // Every request asks for a reward of amount 5 named coin. The reward test expects these
        // values back in onRewardVerify.
        return new DirichletAdRequest.Builder().withSpaceId(spaceId).withRewardAmount(5).withRewardName("coin").build();
    }

    private Object load(int adType, long spaceId) throws Exception {
        Object[] loaded = new Object[1];
        DirichletAdNative loader = adNative();
        // Ad types: 1 splash, 2 reward video, 3 interstitial, 4 banner, 5 native feed, and any
        // other value an express feed.
        switch (adType) {
            case 1:
                loader.loadSplashAd(request(spaceId), new DirichletAdNative.SplashAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onSplashAdLoad(DirichletSplashAd ad) {
                        loaded[0] = ad;
                    }
                });
                break;
            case 2:
                loader.loadRewardVideoAd(request(spaceId), new DirichletAdNative.RewardVideoAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        loaded[0] = ad;
                    }
                });
                break;
            case 3:
                loader.loadInterstitialAd(request(spaceId), new DirichletAdNative.InterstitialAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                        loaded[0] = ad;
                    }
                });
                break;
            case 4:
                loader.loadBannerAd(request(spaceId), new DirichletAdNative.BannerAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onBannerAdLoad(DirichletBannerAd ad) {
                        loaded[0] = ad;
                    }
                });
                break;
            case 5:
                loader.loadNativeFeedAd(request(spaceId), new DirichletAdNative.NativeFeedAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) {
                        // Only the first ad in the list is kept.
                        loaded[0] = ads.get(0);
                    }
                });
                break;
            default:
                loader.loadExpressFeedAd(request(spaceId), new DirichletAdNative.ExpressFeedAdListener() {
                    public void onError(int code, String msg) {
                        loaded[0] = "error " + code + " " + msg;
                    }

                    public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                        loaded[0] = ads.get(0);
                    }
                });
        }
        waitFor(() -> loaded[0] != null);
        // A string in the slot means the load failed. The AssertionError names the ad type, to
        // show which kind broke.
        if (loaded[0] instanceof String) {
            throw new AssertionError(adType + ": " + loaded[0]);
        }
        return loaded[0];
    }

    @Test
    public void eachKindOfAdWinsWithItsBid() throws Exception {
        initMediation();
        // Pairs each ad type with the ad server space it loads from. Native and express feeds
        // share the feed space.
        long[][] kinds = {{2, backend.AdRoutes.SPACE_REWARD}, {1, backend.AdRoutes.SPACE_SPLASH},
                {4, backend.AdRoutes.SPACE_BANNER}, {3, backend.AdRoutes.SPACE_INTERSTITIAL},
                {5, backend.AdRoutes.SPACE_FEED}, {6, backend.AdRoutes.SPACE_FEED}};
        for (long[] kind : kinds) {
            // Read before the load, so that only a new win record counts, whatever earlier loads
            // left behind.
            int wins = records("win");
            long spaceId = space(kind[1], (int) kind[0], 500);
            load((int) kind[0], spaceId);
            // TapAd must beat CSJ's 500. That shows as a new win record on the ad server and a
            // loss notice for this space's CSJ bit.
            waitFor(() -> records("win") > wins && csjNoticed("loss", spaceId));
        }
    }

    @Test
    public void rewardVideoPlaysInTapAdsScreen() throws Exception {
        initMediation();
        // CSJ bids only 100 here, so the TapAd ad is the one shown.
        DirichletRewardVideoAd ad = (DirichletRewardVideoAd) load(2, space(backend.AdRoutes.SPACE_REWARD, 2, 100));
        List<String> seen = new ArrayList<>();
        ad.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            public void onAdShow() {
                seen.add("show");
            }

            public void onAdVideoBarClick() {
                seen.add("click");
            }

            public void onAdClose() {
                seen.add("close");
            }

            public void onVideoComplete() {
                seen.add("complete");
            }

            public void onVideoError() {
                seen.add("videoError");
            }

            public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
                seen.add("reward " + verify + " " + amount + " " + name);
            }

            public void onSkippedVideo() {
                seen.add("skip");
            }
        });
        // the phone's player: the video lasts three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ad.show(activity);
        // TapAd's own screen: the video plays to its reward and end card, whose skip bar closes it
        Stub_Standard_Landscape_Activity page = (Stub_Standard_Landscape_Activity) startNext();
        // The end card appears once the three-second video has played out.
        waitFor(() -> page.completeLayout.getVisibility() == View.VISIBLE);
        page.skipLayout.performClick();
        // Clicking the skip bar must finish the page immediately.
        assertTrue(page.isFinishing());
        // The page is then taken through pause, stop and destroy, and the test waits for the close
        // callback.
        screen.pause().stop().destroy();
        waitFor(() -> seen.contains("close"));
        // The reward carries the amount and name set by request.
        assertEquals(Arrays.asList("show", "complete", "reward true 5 coin", "close"), seen);
    }

    @Test
    public void aDearerBidBeatsTapAd() throws Exception {
        initMediation();
        int losses = records("loss");
        // CSJ at 5000 outbids TapAd. The wait therefore looks for a new loss record on the ad
        // server and a win notice for this space's CSJ bit.
        long spaceId = space(backend.AdRoutes.SPACE_REWARD, 2, 5000);
        load(2, spaceId);
        waitFor(() -> records("loss") > losses && csjNoticed("win", spaceId));
    }
}
