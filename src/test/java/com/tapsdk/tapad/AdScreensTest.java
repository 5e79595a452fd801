/*
 * Drives each ad format end to end under Robolectric. A load helper asks TapAdNativeImpl for an ad
 * and blocks on the shared loaded list until a callback fills it. The test then shows the ad and
 * steps the main looper with idle so that countdowns and timers move. Full-screen formats start a
 * new activity, which startedScreen takes from the host activity's started intents and runs to
 * resumed, keeping its controller so the test can later destroy it. Listener callbacks append
 * names to the shared events list, and reports sent to the server are checked by comparing
 * monitorCount before and after an action.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.TapFeedAdView;
import com.tapsdk.tapad.internal.ui.views.banner.TrainBannerView;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad screens, each from an ad object TapAdNativeImpl loads from the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest extends RuntimeTestBase {
    /**
     * Filled by load callbacks and drained by the load helpers with remove(0), so each helper
     * takes exactly the one result its own request produced. It is synchronized because callbacks
     * and the test's polling may run on different threads.
     */
    final List<Object> loaded = Collections.synchronizedList(new ArrayList<>());
    /**
     * Ordered log of interaction callbacks such as "show", "click" and "close". Tests assert on
     * the exact sequence, so a duplicate or reordered callback fails them.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    Activity activity;

    /**
     * A new instance per call, built on the current host activity and the base class config. Tests
     * that must read state held on the instance afterwards, such as interactionDialog, keep their
     * own reference instead.
     */
    TapAdNativeImpl adNative() {
        return new TapAdNativeImpl(activity, config);
    }

    static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    static AdRequest request(long spaceId, String query) {
        return new AdRequest.Builder().withSpaceId(spaceId).withQuery(query).build();
    }

    /**
     * The ad is handed over only on onRewardVideoCached, not on onRewardVideoAdLoad, so the
     * returned ad already has its video cached. On a load error the "error <code>" string is
     * queued instead, and the cast on return then throws ClassCastException, which fails the test.
     */
    RewardVideoAdImpl loadReward(String query) throws Exception {
        adNative().loadRewardVideoAd(request(backend.AdRoutes.SPACE_REWARD, query), new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loaded.add("error " + code);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                loaded.add(ad);
            }
        });
        waitFor(() -> !loaded.isEmpty());
        return (RewardVideoAdImpl) loaded.remove(0);
    }

    /**
     * Records each reward callback by a short name in events. onAdValidShow is left out on
     * purpose, so the asserted sequences never contain it.
     */
    class RewardEvents implements TapRewardVideoAd.RewardAdInteractionListener {
        @Override
        public void onAdShow(TapRewardVideoAd ad) {
            events.add("show");
        }

        @Override
        public void onAdValidShow(TapRewardVideoAd ad) {
        }

        @Override
        public void onAdClick(TapRewardVideoAd ad) {
            events.add("click");
        }

        @Override
        public void onAdClose(TapRewardVideoAd ad) {
            events.add("close");
        }

        @Override
        public void onVideoComplete(TapRewardVideoAd ad) {
            events.add("complete");
        }

        @Override
        public void onVideoError(TapRewardVideoAd ad) {
            events.add("error");
        }

        @Override
        public void onSkippedVideo(TapRewardVideoAd ad) {
            events.add("skip");
        }

        @Override
        public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String message) {
            // Only the verify flag is logged, so "reward true" marks a granted reward and "reward
            // false" a refused one.
            events.add("reward " + verify);
        }
    }

    ActivityController<? extends Activity> screenController;

    /**
     * Reads the intent that the ad's show call fired from the host activity and builds that
     * activity class with the same intent. setup() takes it through create, start, resume and
     * visible. The controller is kept in screenController because the close callback only arrives
     * once the test pauses, stops and destroys the screen. If nothing was started, the intent is
     * null and this throws NullPointerException.
     */
    Activity startedScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screenController = Robolectric.buildActivity(type, intent).setup();
            return screenController.get();
        } catch (ClassNotFoundException e) {
            // The class name comes from the SDK's own intent, so a missing class is turned into a
            // test failure.
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must come before any load, since adNative() uses the config that the base class
        // prepares.
        initSdk();
        // A plain host activity taken to resumed. Every show call and every started screen is
        // launched from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // each test's loads start outside the debounce window of the previous test's
        AdDebounce.lastKeyTimes.clear();
        // the phone's player: every video lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void rewardVideoCountsDownPlaysToItsEndCardAndCallsBackInOrder() throws Exception {
        // incentive=5 grants the reward after five seconds. After two idle seconds the countdown
        // label therefore reads 3, because 5 - 2 = 3.
        RewardVideoAdImpl ad = loadReward("orientation=1&incentive=5");
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startedScreen();
        waitFor(() -> events.contains("show"));
        idle(2);
        assertEquals("3 秒后可获得奖励", screen.countDownText.getText().toString());
        // Six seconds in total is past the five-second incentive but short of the ten-second
        // video. Completion and the reward verify have both fired by now, in that order.
        idle(4);
        assertEquals(Arrays.asList("show", "complete", "reward true"), events);
        assertEquals("奖励已获得", screen.countDownText.getText().toString());
        // Eleven seconds in total passes the ten-second video length set in setUp.
        idle(5);
        // the video has ended: its end card
        assertEquals(View.VISIBLE, screen.completeLayout.getVisibility());
        screen.skipLayout.performClick();
        assertTrue(screen.isFinishing());
        // Finishing alone does not report close. The close callback appears only after the
        // lifecycle reaches destroy.
        screenController.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "complete", "reward true", "close"), events);
    }

    @Test
    public void playableRewardsThenClosesToItsEndCard() throws Exception {
        // material=playable opens the playable landscape screen. incentive=3 puts the reward at
        // three seconds, so after one second the label shows 2 remaining.
        RewardVideoAdImpl ad = loadReward("orientation=1&material=playable&incentive=3");
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Playable_Landscape_Activity screen = (Stub_Playable_Landscape_Activity) startedScreen();
        idle(1);
        assertEquals("试玩 2 秒后可获得奖励", screen.countdownText.getText().toString());
        assertEquals(View.GONE, screen.closeButton.getVisibility());
        // Four seconds in total passes the three-second incentive, which grants the reward and
        // reveals the close button that was GONE until then.
        idle(3);
        assertEquals(Arrays.asList("show", "reward true"), events);
        assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
        screen.closeButton.performClick();
        idle(1);
        // the playable page is gone, its end card shows
        assertEquals(View.VISIBLE, screen.endCardLayout.getVisibility());
        // Closing the playable page releases its WebView field, and only the end card remains.
        assertEquals(null, screen.webView);
        screenController.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "reward true", "close"), events);
    }

    @Test
    public void anAdWithARewardPopupAsksWithItsCloseDialog() throws Exception {
        // The popup template is carried in the URL-encoded extra query parameter. With
        // incentive=30 the reward is never reached within this test, so skipping leads to the
        // popup dialog.
        String extra = URLEncoder.encode("{\"reward_popup_template\":{\"template_id\":1,\"popup_delay\":60}}", "UTF-8");
        RewardVideoAdImpl ad = loadReward("orientation=1&incentive=30&extra=" + extra);
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startedScreen();
        idle(2);
        // Skipping at two seconds, well before the 30-second reward, raises the RewardCloseDialog
        // instead of finishing the screen.
        screen.skipLayout.performClick();
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Stub_Standard_Landscape_Activity.RewardCloseDialog && dialog.isShowing());
        // continue watching
        dialog.findViewById(com.game.usdk.plugin.ad.tapadn.R.id.tapad_reward_dialog_continue).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        screen.skipLayout.performClick();
        idle(1);
        dialog = ShadowDialog.getLatestDialog();
        // The dialog's close button finishes the screen at once, with no reward granted.
        dialog.findViewById(com.game.usdk.plugin.ad.tapadn.R.id.tapad_reward_dialog_close).performClick();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        assertFalse(events.contains("reward true"));
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void theRewardPopupsShortcutIsPinnedAndVerified() throws Exception {
        // The pin request result depends on the shadow's supported flag, so the same helper yields
        // one sent report when pinning is allowed and none when it is refused.
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        assertEquals(1, pinShortcut("tapad_pinned"));
        assertEquals("tapad_pinned", shortcuts.getPinnedShortcuts().get(0).getId());
        // a launcher that can't pin
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        assertEquals(0, pinShortcut("tapad_refused"));
        assertEquals("当前桌面不支持添加快捷方式", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the session bar of a reward screen whose popup offers the shortcut; the click reports that verification sent. */
    private int pinShortcut(String id) throws Exception {
        String extra = URLEncoder.encode("{\"reward_popup_template\":{\"template_id\":5,\"popup_delay\":60},\"shortcut_enable\":true,"
                + "\"shortcut_id\":\"" + id + "\",\"shortcut_label\":\"玩游戏\",\"shortcut_timeout_ms\":60000}", "UTF-8");
        // Each call loads a new reward ad within the same test, so the debounce record from the
        // previous load has to be dropped here as well.
        AdDebounce.lastKeyTimes.clear();
        RewardVideoAdImpl ad = loadReward("orientation=1&incentive=30&extra=" + extra);
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startedScreen();
        idle(1);
        int clicks = monitorCount("click");
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The session bar is the last child added to the content view, on top of the screen's own
        // layout.
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle(1);
        // back from the launcher's pin dialog
        screenController.windowFocusChanged(true);
        idle(2);
        // Only the difference is returned, because the monitor counts accumulate across every test
        // that runs against the same server.
        int sent = monitorCount("click") - clicks;
        // Destroying the screen here keeps the next pinShortcut call from meeting a leftover
        // screen.
        screenController.pause().stop().destroy();
        return sent;
    }

    @Test
    public void oneTapOnTheRewardVideosBannerRunsItsActionOnceAndReportsOneClick() throws Exception {
        // interaction=landing makes a tap open a landing page in a LandingPageDialog fragment.
        RewardVideoAdImpl ad = loadReward("orientation=1&incentive=30&interaction=landing");
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startedScreen();
        idle(1);
        int clicks = monitorCount("click");
        screen.landscapeBanner.performClick();
        // The click report is sent asynchronously, so the test waits for the count to rise before
        // checking that exactly one dialog and one click were produced.
        waitFor(() -> monitorCount("click") > clicks);
        idle(1);
        assertEquals(1, screen.getFragmentManager().getFragments().stream().filter(f -> f instanceof LandingPageDialog).count());
        assertEquals(Arrays.asList("show", "click"), events);
        // Exactly one more click: a single tap must not report twice, even though both the action
        // and the report run.
        assertEquals(clicks + 1, monitorCount("click"));
        screenController.pause().stop().destroy();
    }

    @Test
    public void skippingBeforeTheRewardAsksFirst() throws Exception {
        RewardVideoAdImpl ad = loadReward("orientation=1&incentive=30");
        ad.setRewardAdInteractionListener(new RewardEvents());
        ad.showRewardVideoAd(activity);
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startedScreen();
        idle(2);
        // At two of thirty seconds the skip is early, so a RewardSkipDialog is shown under the
        // fragment tag "AdPermissions", and onSkippedVideo fires as soon as it appears.
        screen.skipLayout.performClick();
        idle(1);
        RewardSkipDialog dialog = (RewardSkipDialog) screen.getFragmentManager().findFragmentByTag("AdPermissions");
        assertTrue(dialog.isAdded());
        assertEquals(Arrays.asList("show", "skip"), events);
        // watching on keeps the countdown and the screen
        dialog.resumePlayButton.performClick();
        idle(2);
        assertFalse(screen.isFinishing());
        // Only the leading digit is checked, so any remaining time from 20 to 29 seconds passes.
        // With about five seconds elapsed of thirty, that holds whether or not the countdown
        // paused while the dialog was open.
        assertTrue(screen.countDownText.getText().toString().startsWith("2"));
        screen.skipLayout.performClick();
        idle(1);
        dialog = (RewardSkipDialog) screen.getFragmentManager().findFragmentByTag("AdPermissions");
        // Aborting finishes the screen without a reward, and close is still the last callback once
        // the screen is destroyed.
        dialog.abortButton.performClick();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        assertFalse(events.contains("reward true"));
        assertEquals("close", events.get(events.size() - 1));
    }

    /**
     * Unlike loadReward, the ad is handed over on onSplashAdLoad. The click and skip listener is
     * attached before returning, so callers never show an ad without it.
     */
    SplashAdImpl loadSplash(String query) throws Exception {
        adNative().loadSplashAd(request(backend.AdRoutes.SPACE_SPLASH, query), new TapAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                loaded.add("error " + code);
            }

            @Override
            public void onSplashAdLoad(TapSplashAd ad) {
                loaded.add(ad);
            }
        });
        waitFor(() -> !loaded.isEmpty());
        SplashAdImpl ad = (SplashAdImpl) loaded.remove(0);
        ad.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdSkip() {
                events.add("skip");
            }
        });
        return ad;
    }

    /**
     * Asks the server's monitor-log endpoint for the running count of reports of the given kind,
     * such as "click" or "view", and reads the "count" field from the JSON reply. Tests take a
     * count before an action and compare it afterwards.
     */
    static int monitorCount(String kind) throws Exception {
        URL url = new URL("https://" + backend.DownloadRoutes.HOST + "/monitor-log?kind=" + kind);
        return new JSONObject(new String(readAll(url.openStream()), "UTF-8")).getInt("count");
    }

    @Test
    public void splashOverTheActivityCountsDownAndHandsOnItsClick() throws Exception {
        // render_type=1 makes show(activity) attach the splash directly to the activity's content
        // frame, as the parent assertion shows.
        SplashAdImpl ad = loadSplash("render_type=1");
        int clicks = monitorCount("click");
        ad.show(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertSame(content, ad.splashView.getParent());
        idle(2);
        SplashAdView view = (SplashAdView) ad.splashView;
        // The skip label is the second-to-last child of the splash view. After two idle seconds it
        // shows the countdown value 3.
        TextView skip = (TextView) view.getChildAt(view.getChildCount() - 2);
        assertEquals("跳过 3", skip.getText().toString());
        view.performClick();
        idle(1);
        assertEquals(Arrays.asList("click"), events);
        assertEquals(clicks + 1, monitorCount("click"));
    }

    @Test
    public void splashInAGroupEndsWhenItsTimeIsUp() throws Exception {
        // render_type=2 is shown inside a caller-supplied group, which must end up with exactly
        // the one splash child.
        SplashAdImpl ad = loadSplash("render_type=2");
        FrameLayout group = new FrameLayout(activity);
        activity.setContentView(group);
        ad.show(group);
        assertEquals(1, group.getChildCount());
        // Six seconds outlasts the countdown, which stood at 3 after two seconds in the other
        // splash test. Running out of time is reported through onAdSkip, so "skip" is the only
        // event.
        idle(6);
        assertEquals(Arrays.asList("skip"), events);
    }

    @Test
    public void interstitialShowsItsCardAndClosesWithItsButton() throws Exception {
        // orientation=0 starts the portrait screen, and interaction=landing gives the card a
        // landing-page click.
        adNative().loadInterstitialAd(request(backend.AdRoutes.SPACE_INTERSTITIAL, "orientation=0&interaction=landing"),
                new TapAdNative.InterstitialAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        loaded.add("error " + code);
                    }

                    @Override
                    public void onInterstitialAdLoad(TapInterstitialAd ad) {
                        loaded.add(ad);
                    }
                });
        waitFor(() -> !loaded.isEmpty());
        TapInterstitialAd ad = (TapInterstitialAd) loaded.remove(0);
        ad.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdValidShow() {
                events.add("valid show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdError() {
                events.add("error");
            }
        });
        int clicks = monitorCount("click");
        ad.show(activity);
        Stub_Portrait_Activity screen = (Stub_Portrait_Activity) startedScreen();
        idle(2);
        // Both show and valid show arrive within two seconds of the screen starting, before any
        // tap.
        assertEquals(Arrays.asList("show", "valid show"), events);
        screen.cardView.performClick();
        idle(1);
        assertEquals(clicks + 1, monitorCount("click"));
        screen.closeButton.performClick();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        // close comes last, and only after the screen has been destroyed.
        assertEquals(Arrays.asList("show", "valid show", "click", "close"), events);
    }

    /**
     * Returns the first banner that loads, with a listener that logs show, valid show and click.
     * An "error <code>" result fails the cast on return.
     */
    BannerAdImpl loadBanner(String query) throws Exception {
        adNative().loadBannerAd(request(backend.AdRoutes.SPACE_BANNER, query), new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                loaded.add("error " + code);
            }

            @Override
            public void onBannerAdLoad(TapBannerAd ad) {
                loaded.add(ad);
            }
        });
        waitFor(() -> !loaded.isEmpty());
        BannerAdImpl ad = (BannerAdImpl) loaded.remove(0);
        ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdValidShow() {
                events.add("valid show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        });
        return ad;
    }

    @Test
    public void bannerShowsTakesItsClickAndClosesWithItsButton() throws Exception {
        BannerAdImpl ad = loadBanner("");
        // The banner has been shown once this returns, and its view is read back with
        // getBannerView.
        ad.show(activity, 1, 0);
        idle(2);
        HostLayout banner = (HostLayout) ad.getBannerView();
        assertEquals(Arrays.asList("show", "valid show"), events);
        // the download ad's button
        int clicks = monitorCount("click");
        // The default banner is a download ad. Its action button is reached through the
        // controller's component fields rather than the view tree.
        ad.bannerController.bannerComponent.contentView.actionButton.performClick();
        waitFor(() -> monitorCount("click") > clicks);
        assertEquals("click", events.get(events.size() - 1));
        // The host layout's last child is its close button. Tapping it detaches the banner from
        // its parent right away.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertEquals(null, banner.getParent());
        // style 1's own view
        events.clear();
        // banner_style=1 yields a TrainBannerView, which takes the click on the whole view instead
        // of a separate button.
        TrainBannerView train = (TrainBannerView) loadBanner("banner_style=1").getBannerView();
        int trainClicks = monitorCount("click");
        train.performClick();
        waitFor(() -> monitorCount("click") > trainClicks);
        idle(1);
        assertEquals(Collections.singletonList("click"), events);
        assertEquals(trainClicks + 1, monitorCount("click"));
    }

    /**
     * Clears the debounce record before every load, because feedRendersEachTemplate loads fourteen
     * feeds back to back. Only the first ad of the delivered list is kept.
     */
    FeedAdImpl loadFeed(String query) throws Exception {
        AdDebounce.lastKeyTimes.clear();
        adNative().loadFeedAd(request(backend.AdRoutes.SPACE_FEED, query), new TapAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loaded.add("error " + code);
            }

            @Override
            public void onFeedAdLoad(List<TapFeedAd> ads) {
                loaded.add(ads.get(0));
            }
        });
        waitFor(() -> !loaded.isEmpty());
        return (FeedAdImpl) loaded.remove(0);
    }

    /**
     * Assumes onRenderSuccess runs before render returns, because the view is read straight away.
     * A later or failed render leaves the list empty and get(0) throws. A failure is also logged
     * to events, which feedRendersEachTemplate requires to stay empty.
     */
    TapFeedAdView render(FeedAdImpl ad) {
        List<View> rendered = new ArrayList<>();
        ad.setExpressRenderListener(new ExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view) {
                rendered.add(view);
            }

            @Override
            public void onRenderFail(View view, TapFeedAd failed, int code, String message) {
                events.add("render fail " + code);
            }
        });
        ad.render(activity, new FeedOption());
        return (TapFeedAdView) rendered.get(0);
    }

    @Test
    public void feedRendersEachTemplate() throws Exception {
        String[] styles = {"feed_text_image_default", "feed_text_image_score", "feed_text_image_download_1",
                "feed_text_image_download_2", "feed_image_text_default", "feed_image_text_score",
                "feed_image_text_download", "feed_mini_image_text_default", "feed_mini_image_text_score",
                "feed_mini_text_image_default", "feed_mini_text_image_score", "feed_text_float_default",
                "feed_text_float_score", "feed_text_float_only"};
        // Each style name decides what the template must have. Names containing "score" need a
        // score view, and names containing "download" need an action button. For example,
        // feed_text_image_download_1 needs the button but not the score view.
        for (String style : styles) {
            FeedAdImpl ad = loadFeed("feed_style=" + style);
            TapFeedAdView view = render(ad);
            assertEquals(style, ad.getTitle(), view.titleView.getText().toString());
            assertEquals(style, style.contains("score"), view.scoreView != null);
            assertEquals(style, style.contains("download"), view.btnInteraction != null);
        }
        assertTrue(events.isEmpty());
    }

    @Test
    public void feedReportsItsExposureAndClicks() throws Exception {
        FeedAdImpl ad = loadFeed("feed_style=feed_image_text_default&interaction=landing");
        TapFeedAdView view = render(ad);
        FrameLayout container = new FrameLayout(activity);
        container.addView(view);
        activity.setContentView(container);
        int views = monitorCount("view");
        int clicks = monitorCount("click");
        // Only the image view is registered as clickable, with the same container that holds the
        // rendered view.
        ad.registerViewForInteraction(activity, container, Arrays.asList(view.imageView), null, null, null, null,
                new TapFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TapFeedAd shown) {
                        events.add("show");
                    }

                    @Override
                    public void onDistinctAdShow(TapFeedAd shown) {
                    }

                    @Override
                    public void onAdClicked(View clicked, TapFeedAd shown) {
                        events.add("click");
                    }

                    @Override
                    public void onAdCreativeClick(View clicked, TapFeedAd shown) {
                    }

                    @Override
                    public void onAdValidView(TapFeedAd shown) {
                        events.add("valid view");
                    }

                    @Override
                    public void onDownloadWindowConfirm(TapFeedAd shown) {
                    }
                });
        idle(2);
        assertEquals("show", events.get(0));
        // Two seconds on screen produce exactly one exposure report.
        assertEquals(views + 1, monitorCount("view"));
        view.imageView.performClick();
        idle(1);
        // (the valid view may come after the click on a slow machine)
        assertTrue(events.contains("click"));
        assertEquals(clicks + 1, monitorCount("click"));
    }

    @Test
    public void aDownloadFeedAdAsksInItsFloatingDialog() throws Exception {
        // Kept in a local variable because the floating dialog is held on this TapAdNativeImpl
        // instance and read back from it after the tap.
        TapAdNativeImpl adNative = adNative();
        AdDebounce.lastKeyTimes.clear();
        // confirm=1 makes the tap open a FloatingAdDialog first instead of acting directly.
        adNative.loadFeedAd(request(backend.AdRoutes.SPACE_FEED, "feed_style=feed_image_text_default&confirm=1"),
                new TapAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        loaded.add("error " + code);
                    }

                    @Override
                    public void onFeedAdLoad(List<TapFeedAd> ads) {
                        loaded.add(ads.get(0));
                    }
                });
        waitFor(() -> !loaded.isEmpty());
        FeedAdImpl ad = (FeedAdImpl) loaded.remove(0);
        TapFeedAdView view = render(ad);
        FrameLayout container = new FrameLayout(activity);
        container.addView(view);
        activity.setContentView(container);
        ad.registerViewForInteraction(activity, container, Arrays.asList(view.imageView), null, null, null, null, null);
        idle(1);
        view.imageView.performClick();
        idle(1);
        FloatingAdDialog dialog = adNative.interactionDialog;
        assertTrue(dialog != null && dialog.isAdded());
        dialog.closeButton.performClick();
        idle(1);
        assertFalse(dialog.isAdded());
        // Closing the dialog clears the instance's reference as well as removing the fragment.
        assertEquals(null, adNative.interactionDialog);
    }

    @Test
    public void aShakeBannerHintsAndTakesTheShakeAsItsClick() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must be added before the ad loads and shows, or the shake detector has
        // no sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // trigger=2 with shake=x turns on the shake interaction, which the guide's
        // interactionEnabled flag confirms after two seconds.
        BannerAdImpl ad = loadBanner("trigger=2&shake=x");
        ad.show(activity, 1, 0);
        idle(2);
        assertTrue(ad.bannerController.bannerComponent.interactionGuide.interactionEnabled);
        // A real sleep, not idle: idle advances only looper time, and the detector counts
        // wall-clock time.
        Thread.sleep(1000);
        // A resting reading of gravity on z gives the baseline, and a jump to 30 on x is then
        // taken as a shake and reported as a click.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        idle(1);
        assertEquals(Arrays.asList("show", "valid show", "click"), events);
    }

    @Test
    public void shakingThePhoneClicksAShakeSplash() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SplashAdImpl ad = loadSplash("render_type=1&trigger=2&shake=x");
        ad.show(activity);
        idle(2);
        // the detector waits a second of the wall clock after it starts
        Thread.sleep(1000);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        // a gentle move is no shake
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5f, 0f, 9.8f}).build());
        idle(1);
        assertTrue(events.isEmpty());
        // A jump of 30 on x passes where 5 did not, and the detector reports it as one click.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        idle(1);
        assertEquals(Arrays.asList("click"), events);
    }

    @Test
    public void tiltingThePhoneClicksATiltSplash() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A rotation-vector sensor feeds the tilt detector in the same way the accelerometer feeds
        // the shake one.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        SplashAdImpl ad = loadSplash("render_type=1&trigger=2&tilt=x");
        ad.show(activity);
        idle(2);
        // the detector waits a second of the wall clock after it starts
        Thread.sleep(1000);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, tiltAboutX(0)).build());
        // Ten degrees from the level reading is too small and produces no click.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, tiltAboutX(10)).build());
        idle(1);
        assertTrue(events.isEmpty());
        // Forty-five degrees is enough, and it is reported as a single click.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, tiltAboutX(45)).build());
        idle(1);
        assertEquals(Arrays.asList("click"), events);
    }

    /** The rotation vector of the phone tilted by the given degrees about its x axis. */
    static float[] tiltAboutX(double degrees) {
        // Android's rotation vector is a unit quaternion: values 0 to 2 are the axis scaled by
        // sin(angle/2) and value 3 is cos(angle/2). For 45 degrees, half is 22.5 degrees, which
        // gives about 0.383 on x and 0.924 for the scalar.
        double half = Math.toRadians(degrees) / 2;
        return new float[]{(float) Math.sin(half), 0f, 0f, (float) Math.cos(half)};
    }

    /**
     * Advances the main looper 250 ms at a time, four steps per second, so timers due between
     * steps still run in order. The short real sleep after each step lets background threads, such
     * as network loads and report sends, make progress. idle(2), for example, runs eight steps for
     * 2000 ms of looper time and at least 40 ms of wall time.
     */
    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(5);
        }
    }
}
