/*
 * Tests that feed ads from CSJ and GDT, placed in a reward space and in a splash space, load
 * through the mediation and are drawn by it. Each test starts the mediation, then for network
 * codes 2 and 3 registers a one-bit space on the test server, loads an ad through
 * DirichletAdManager, records listener callbacks in order, and drives the UI. The reward test
 * checks the page type, that the page survives being rebuilt, the download click and the close on
 * destroy. The splash test checks the countdown, a click, the automatic close and that the
 * container ends up empty.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Code bits of ad type NativeFeedAd in a reward or splash space: CSJ and GDT load feed ads that
 * the mediation renders itself, as a reward page or as a splash with its own countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfRenderedPathsTest extends MediationTestBase {

    /**
     * Indexed directly by network code, so these tests only read entries 2 and 3.
     */
    private static final String[] NAMES = {"", "", "CSJ", "GDT"};

    /**
     * The space takes the caller's ad type (2 for reward, 1 for splash), but its single bidding
     * bit is always ad type 5, the mismatch these tests exercise.
     */
    private static void feedSpace(long spaceId, int adType, int network, String id) throws Exception {
        postJson(MEDIATION + "test/space", new JSONObject().put("space_id", spaceId).put("ad_type", adType)
                .put("bits", new JSONArray().put(new JSONObject().put("network", network).put("id", id)
                        .put("bidding", 1).put("ad_type", 5))));
    }

    @Test
    public void feedAdsAsARewardPage() throws Exception {
        initMediation();
        for (int network : new int[]{2, 3}) {
            // A separate space per network, for example 70002 for CSJ and 70003 for GDT.
            long spaceId = 70000 + network;
            // Network 2 gives the bit id "csj_app_reward_200".
            feedSpace(spaceId, 2, network, NAMES[network].toLowerCase() + "_app_reward_200");
            // A one-slot array lets the anonymous listener hand back either the error message or
            // the ad. waitFor ends on either, and an error string then fails the cast below.
            Object[] loaded = new Object[1];
            DirichletAdManager.get().createAdNative(activity).loadRewardVideoAd(
                    new DirichletAdRequest.Builder().withSpaceId(spaceId).build(), new DirichletAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            loaded[0] = msg;
                        }

                        @Override
                        public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                            loaded[0] = ad;
                        }
                    });
            waitFor(() -> loaded[0] != null);
            DirichletRewardVideoAd ad = (DirichletRewardVideoAd) loaded[0];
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
                }

                public void onVideoError() {
                }

                public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
                }

                public void onSkippedVideo() {
                }
            });
            ad.show(activity);
            Activity page = startNext();
            // The class name must reduce to DirichletRewardPortrait once the network name and
            // "Activity" are removed, so one check covers both networks.
            assertEquals("DirichletRewardPortrait", page.getClass().getSimpleName().replace(NAMES[network], "").replace("Activity", ""));
            waitFor(() -> seen.contains("show"));
            // a configuration change builds the page again around the same open ad
            screen.recreate();
            page = screen.get();
            // Rebuilding the page must not count as closing the ad.
            assertFalse(seen.contains("close"));
            // the page shows the ad's title and an app ad's download button
            assertNotNull(findText(page.getWindow().getDecorView(), NAMES[network] + " ad"));
            // The download button text on an app ad must report a click.
            tapText(page.getWindow().getDecorView(), "立即下载");
            waitFor(() -> seen.contains("click"));
            page.finish();
            // Finishing alone is not enough. Close is expected only after the screen is driven
            // through pause, stop and destroy.
            screen.pause().stop().destroy();
            waitFor(() -> seen.contains("close"));
            // shown again on the rebuilt page
            assertEquals(NAMES[network], Arrays.asList("show", "show", "click", "close"), seen);
        }
    }

    @Test
    public void feedAdsAsASplash() throws Exception {
        initMediation();
        for (int network : new int[]{2, 3}) {
            // Splash spaces use a separate range: 71002 and 71003.
            long spaceId = 71000 + network;
            feedSpace(spaceId, 1, network, NAMES[network].toLowerCase() + "_splash_200");
            Object[] loaded = new Object[1];
            DirichletAdManager.get().createAdNative(activity).loadSplashAd(
                    new DirichletAdRequest.Builder().withSpaceId(spaceId).build(), new DirichletAdNative.SplashAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            loaded[0] = msg;
                        }

                        @Override
                        public void onSplashAdLoad(DirichletSplashAd ad) {
                            loaded[0] = ad;
                        }
                    });
            // Same one-slot handoff as the reward load. A load error stored as a string fails the
            // cast.
            waitFor(() -> loaded[0] != null);
            DirichletSplashAd ad = (DirichletSplashAd) loaded[0];
            List<String> seen = new ArrayList<>();
            ad.setSplashInteractionListener(new DirichletSplashAd.SplashInteractionListener() {
                public void onAdShow() {
                    seen.add("show");
                }

                public void onAdClick() {
                    seen.add("click");
                }

                public void onAdClose() {
                    seen.add("close");
                }
            });
            // The container is attached to the activity's content view so the ad's views are laid
            // out in a real window.
            FrameLayout container = new FrameLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
            ad.show(container);
            waitFor(() -> seen.contains("show"));
            // The mediation's own countdown starts at five.
            assertNotNull(findText(container, "跳过 5"));
            tapText(container, "查看详情");
            // the countdown closes it after five seconds
            waitFor(() -> seen.contains("close"));
            // A splash is shown once, unlike the reward page, which reports a second show after
            // being rebuilt.
            assertEquals(NAMES[network], Arrays.asList("show", "click", "close"), seen);
            // Closing must also remove every view the ad added to the container.
            assertEquals(0, container.getChildCount());
        }
    }
}
