/*
 * Runs each ad type through every network the test supports. spaceFor posts a new space where the
 * chosen network's code id bids 500 against a rival's 100, and the ad loads through
 * DirichletAdManager. awaitNotices then waits until the winner has a win notice and the rival a
 * loss notice, after which the test shows the ad, taps its texts and checks the exact order of
 * callbacks. Win and loss notices of CSJ and GDT are read from the static NOTICES lists of
 * StandInAds and StandIn, those of IQY from the back end's bid_info reports. Every loop pass uses
 * a new space id, so notices of one network never match the next.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.qq.e.comm.util.StandIn;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each network's path as the space config chooses it: the network named bids above another,
 * wins, gets the win notice (the other the loss notice), and its ad shows and calls back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathsTest extends MediationTestBase {

    /**
     * Network numbers as the space config takes them; NAMES and LABELS are indexed by them.
     */
    private static final int CSJ = 2;
    private static final int GDT = 3;
    private static final int IQY = 4;
    /**
     * Prefixes of the code ids, so each id names its network.
     */
    private static final String[] NAMES = {"", "tap", "csj", "gdt", "iqy"};

    /**
     * Grows by one per space; JUnit makes a new test instance per method, so each test starts
     * again at 30000, and the kind inside the code id keeps ids of different tests apart.
     */
    private long nextSpace = 30000;

    /** A space where the network bids 500 against a rival's 100; returns its id. */
    private long spaceFor(int network, int adType, String kind) throws Exception {
        // For network GDT, kind reward and space 30001 the bits are gdt_reward30001_500 and
        // csj_reward30001_100, both with price 0, bidding 1 and level 1.
        long spaceId = nextSpace++;
        // The rival is CSJ unless the network is CSJ itself, then GDT; assertNotices must pick it
        // the same way.
        int rival = network == CSJ ? GDT : CSJ;
        space(spaceId, adType, bit(network, NAMES[network] + "_" + kind + spaceId + "_500", 0, 1, 1),
                bit(rival, NAMES[rival] + "_" + kind + spaceId + "_100", 0, 1, 1));
        return spaceId;
    }

    /** The winner's network got the win notice and the rival the loss notice. */
    private void assertNotices(int network, long spaceId, String kind) throws Exception {
        int rival = network == CSJ ? GDT : CSJ;
        assertTrue(noticed("win", network, NAMES[network] + "_" + kind + spaceId + "_500"));
        assertTrue(noticed("loss", rival, NAMES[rival] + "_" + kind + spaceId + "_100"));
    }

    private static boolean noticed(String kind, int network, String codeId) throws Exception {
        // IQY notices reach the back end as bid_info reports, keyed by ad_zone, with bid_status 0
        // for a win and 1 for a loss.
        if (network == IQY) {
            JSONArray reports = get(MEDIATION + "test/bid_info");
            for (int i = 0; i < reports.length(); i++) {
                if (codeId.equals(reports.getJSONObject(i).optString("ad_zone"))
                        && reports.getJSONObject(i).optInt("bid_status") == ("win".equals(kind) ? 0 : 1)) {
                    return true;
                }
            }
            return false;
        }
        // Walks a copy of the CSJ or GDT list, taken once.
        List<String> notices = new ArrayList<>(network == CSJ ? StandInAds.NOTICES : StandIn.NOTICES);
        for (String notice : notices) {
            // The trailing colon stops an id from matching a longer one: win:gdt_reward30001_50:
            // would not match a notice for gdt_reward30001_500.
            if (notice.startsWith(kind + ":" + codeId + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the assertions into a boolean, so waitFor retries until both notices are in; a missing
     * notice ends as a timeout, not as the assertion.
     */
    private void awaitNotices(int network, long spaceId, String kind) throws Exception {
        waitFor(() -> {
            try {
                assertNotices(network, spaceId, kind);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    private DirichletAdNative adNative() {
        return DirichletAdManager.get().createAdNative(activity);
    }

    private static DirichletAdRequest request(long spaceId) {
        // Every request carries reward 5 coin; only the reward video test checks it.
        return new DirichletAdRequest.Builder().withSpaceId(spaceId).withRewardAmount(5).withRewardName("coin").build();
    }

    /**
     * holder carries the result or, on error, a string; the string becomes the AssertionError's
     * message. The cast is unchecked, so a result of another type fails at the caller's
     * assignment.
     */
    private <T> T await(Object[] holder) throws Exception {
        waitFor(() -> holder[0] != null);
        if (holder[0] instanceof String) {
            throw new AssertionError(holder[0]);
        }
        @SuppressWarnings("unchecked") T t = (T) holder[0];
        return t;
    }

    @Test
    public void rewardVideoOfEachNetwork() throws Exception {
        initMediation();
        // A new space per network, so each pass has its own code ids and notices.
        for (int network : new int[]{CSJ, GDT, IQY}) {
            long spaceId = spaceFor(network, 2, "reward");
            Object[] loaded = new Object[1];
            adNative().loadRewardVideoAd(request(spaceId), new DirichletAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                    loaded[0] = ad;
                }
            });
            // Fails with the error text if the load reported onError.
            DirichletRewardVideoAd ad = await(loaded);
            // Notices are checked before show, so they follow from the load alone.
            awaitNotices(network, spaceId, "reward");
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
                    seen.add("reward " + amount + " " + name);
                }

                public void onSkippedVideo() {
                    seen.add("skip");
                }
            });
            ad.show(activity);
            // CSJ starts no screen here, so its close comes without a tap.
            if (network != CSJ) {
                // GDT and iQIYI play in their own screen, closed by its close button
                Activity page = startNext();
                // Waiting for the reward before the tap keeps reward ahead of close in seen.
                waitFor(() -> seen.contains("reward 5 coin"));
                // This tap must end the screen, after which close arrives.
                tapText(page.getWindow().getDecorView(), "关闭");
            }
            waitFor(() -> seen.contains("close"));
            // The network's name is the message, so a failure shows which pass broke; no click or
            // skip is expected.
            assertEquals(NAMES[network], Arrays.asList("show", "complete", "reward 5 coin", "close"), seen);
        }
    }

    /**
     * A full-size FrameLayout added to the activity's content; each call adds a new one.
     */
    private FrameLayout container() {
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /**
     * Text the networks' ads show, by network number; the taps below find views whose text starts
     * with it.
     */
    private static final String[] LABELS = {"", "", "CSJ", "GDT", "iQIYI"};

    @Test
    public void splashOfEachNetwork() throws Exception {
        initMediation();
        for (int network : new int[]{CSJ, GDT, IQY}) {
            long spaceId = spaceFor(network, 1, "splash");
            Object[] loaded = new Object[1];
            adNative().loadSplashAd(request(spaceId), new DirichletAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onSplashAdLoad(DirichletSplashAd ad) {
                    loaded[0] = ad;
                }
            });
            DirichletSplashAd ad = await(loaded);
            awaitNotices(network, spaceId, "splash");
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
            FrameLayout container = container();
            ad.show(container);
            // Taps wait until show, so click follows show in seen.
            waitFor(() -> seen.contains("show"));
            // The first tap must give click; the second, on the view whose text starts with the
            // given string, must close the splash.
            tapText(container, LABELS[network] + " splash");
            tapText(container, "跳过");
            waitFor(() -> seen.contains("close"));
            assertEquals(NAMES[network], Arrays.asList("show", "click", "close"), seen);
            // The splash removed everything it added to the container on close.
            assertEquals(0, container.getChildCount());
        }
    }

    @Test
    public void bannerOfEachNetwork() throws Exception {
        initMediation();
        for (int network : new int[]{CSJ, GDT, IQY}) {
            long spaceId = spaceFor(network, 4, "banner");
            Object[] loaded = new Object[1];
            adNative().loadBannerAd(request(spaceId), new DirichletAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onBannerAdLoad(DirichletBannerAd ad) {
                    loaded[0] = ad;
                }
            });
            DirichletBannerAd ad = await(loaded);
            awaitNotices(network, spaceId, "banner");
            List<String> seen = new ArrayList<>();
            ad.setBannerInteractionListener(new DirichletBannerAd.BannerInteractionListener() {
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
            // docked at the bottom of the activity's content
            ad.show(activity, 1, 0);
            // The banner goes into content, so its text is searched from there.
            View content = activity.findViewById(android.R.id.content);
            waitFor(() -> seen.contains("show"));
            // Finds the first view in content whose text starts with the label; the banner should
            // report a click but no close.
            tapText(content, LABELS[network]);
            waitFor(() -> seen.contains("click"));
            assertEquals(NAMES[network], Arrays.asList("show", "click"), seen);
            // The banner is destroyed before the next network's pass.
            ad.destroy();
        }
    }

    @Test
    public void interstitialOfEachNetwork() throws Exception {
        initMediation();
        for (int network : new int[]{CSJ, GDT, IQY}) {
            long spaceId = spaceFor(network, 3, "interstitial");
            Object[] loaded = new Object[1];
            adNative().loadInterstitialAd(request(spaceId), new DirichletAdNative.InterstitialAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                    loaded[0] = ad;
                }
            });
            DirichletInterstitialAd ad = await(loaded);
            awaitNotices(network, spaceId, "interstitial");
            List<String> seen = new ArrayList<>();
            ad.setInteractionListener(new DirichletInterstitialAd.InterstitialAdInteractionListener() {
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
            ad.show(activity);
            waitFor(() -> seen.contains("show"));
            // CSJ takes no dialog tap here and reports no click.
            if (network == CSJ) {
                // Pangle's full-screen video plays through and closes
                waitFor(() -> seen.contains("close"));
                assertEquals(Arrays.asList("show", "close"), seen);
                continue;
            }
            // GDT and IQY show in a dialog; the latest one shown is this ad's.
            View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tapText(dialog, LABELS[network] + " interstitial");
            // A second tap, on the text ×, closes the dialog.
            tapText(dialog, "×");
            waitFor(() -> seen.contains("close"));
            assertEquals(NAMES[network], Arrays.asList("show", "click", "close"), seen);
        }
    }

    @Test
    public void expressFeedOfEachNetwork() throws Exception {
        initMediation();
        // Only CSJ and GDT take express feed loads here.
        for (int network : new int[]{CSJ, GDT}) {
            long spaceId = spaceFor(network, 6, "express");
            Object[] loaded = new Object[1];
            adNative().loadExpressFeedAd(request(spaceId), new DirichletAdNative.ExpressFeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                    loaded[0] = ads;
                }
            });
            // Express and native feed loads deliver a list; the test uses its first ad.
            List<DirichletExpressFeedAd> ads = await(loaded);
            awaitNotices(network, spaceId, "express");
            List<String> seen = new ArrayList<>();
            View[] rendered = new View[1];
            DirichletExpressFeedAd ad = ads.get(0);
            ad.setExpressRenderListener(new DirichletExpressFeedAd.ExpressRenderListener() {
                public void onRenderFail(View view, DirichletExpressFeedAd failed, int code, String msg) {
                    seen.add("renderFail " + code);
                }

                public void onRenderSuccess(View view) {
                    rendered[0] = view;
                    seen.add("rendered");
                }

                public void onAdClicked(View view) {
                    seen.add("click");
                }

                public void onAdShow(View view) {
                    seen.add("show");
                }

                public void onAdClosed(View view) {
                    seen.add("close");
                }
            });
            // The view arrives in onRenderSuccess; it is added to a container only after that, and
            // show is awaited once it is attached.
            ad.render(activity, new FeedOption());
            waitFor(() -> rendered[0] != null);
            container().addView(rendered[0]);
            waitFor(() -> seen.contains("show"));
            tapText(rendered[0], LABELS[network] + " express");
            waitFor(() -> seen.contains("click"));
            // rendered comes before show and click, and no close is expected.
            assertEquals(NAMES[network], Arrays.asList("rendered", "show", "click"), seen);
        }
    }

    @Test
    public void nativeFeedOfEachNetwork() throws Exception {
        initMediation();
        for (int network : new int[]{CSJ, GDT, IQY}) {
            long spaceId = spaceFor(network, 5, "feed");
            Object[] loaded = new Object[1];
            adNative().loadNativeFeedAd(request(spaceId), new DirichletAdNative.NativeFeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    loaded[0] = "error " + code + " " + msg;
                }

                @Override
                public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) {
                    loaded[0] = ads;
                }
            });
            List<DirichletNativeFeedAd> ads = await(loaded);
            awaitNotices(network, spaceId, "feed");
            DirichletNativeFeedAd ad = ads.get(0);
            // The title comes from the network's ad and starts with its label, such as GDT ad.
            assertTrue(ad.getTitle(), ad.getTitle().startsWith(LABELS[network] + " ad"));
            // the app draws the ad itself and registers its views
            DirichletAdNativeContainer container = new DirichletAdNativeContainer(activity);
            TextView title = new TextView(activity);
            title.setText(ad.getTitle());
            TextView button = new TextView(activity);
            button.setText("view");
            android.widget.LinearLayout column = new android.widget.LinearLayout(activity);
            column.addView(title);
            column.addView(button);
            container.addView(column);
            List<String> seen = new ArrayList<>();
            // The title goes in the first list and the button in the second; the listener reports
            // show and click.
            ad.registerViewForInteraction(activity, container, Arrays.asList(title), Arrays.asList((View) button),
                    new DirichletNativeFeedAd.AdInteractionListener() {
                        public void onAdClick(View view, DirichletNativeFeedAd clicked) {
                            seen.add("click");
                        }

                        public void onAdShow(DirichletNativeFeedAd shown) {
                            seen.add("show");
                        }
                    });
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
            waitFor(() -> seen.contains("show"));
            // performClick returns true only when the view has a click listener, so this also
            // proves that registration set one on the button.
            assertTrue(button.performClick());
            waitFor(() -> seen.contains("click"));
            assertEquals(NAMES[network], Arrays.asList("show", "click"), seen);
            // The container still holds a child after show and click.
            assertNotNull(container.getChildAt(0));
        }
    }
}
