package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.tapad.internal.runtime.plugin.stub.PortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reward video through the plugin runtime's RewardAdController: the Java path serves the ad while
 * the runtime is off or gives up before its load request; a module that fails after it makes the
 * load fail with 100003; a module that loads shows its ad on a runtime surface, whose views,
 * modal and overlay it builds and whose touches come back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeRewardTest extends RuntimeTestBase {

    final List<Object> loaded = Collections.synchronizedList(new ArrayList<>());
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    Activity activity;

    private void load() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRequest request = new AdRequest.Builder().withSpaceId(backend.AdRoutes.SPACE_REWARD)
                .withRewardName("coin").withRewardAmount(5).withUserId("u1").build();
        new TapAdNativeImpl(activity, config).loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
            }

            @Override
            public void onError(int code, String message) {
                loaded.add(code);
            }
        });
        waitFor(() -> !loaded.isEmpty());
    }

    private void startWith(byte[] module) throws Exception {
        runtimeOn(1, module);
        initSdk();
        waitFor(() -> BundleVersionStore.getInstance(app).getStagedVersion("core") == 1 && bundleFile().exists());
    }

    @Test
    public void runtimeOffServesTheAdOnTheJavaPath() throws Exception {
        initSdk();
        load();
        assertTrue(loaded.get(0) instanceof RewardVideoAdImpl);
    }

    @Test
    public void moduleWithoutTheAdExportsFallsBackToTheJavaPath() throws Exception {
        startWith(null);
        load();
        assertTrue(loaded.get(0) instanceof RewardVideoAdImpl);
    }

    @Test
    public void moduleFailingAfterItsLoadRequestFailsTheLoadWith100003() throws Exception {
        startWith(testModule("trap"));
        load();
        assertEquals(Collections.<Object>singletonList(100003), loaded);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void moduleShowsItsAdOnARuntimeSurfaceBuiltFromItsCommands() throws Exception {
        startWith(testModule("reward"));
        load();
        TapRewardVideoAd ad = (TapRewardVideoAd) loaded.get(0);
        assertTrue(ad instanceof RewardAdController.RewardAdHandle);
        ad.setRewardAdInteractionListener(new Recorder(events));
        ad.showRewardVideoAd(activity);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortraitActivity.class.getName(), intent.getComponent().getClassName());
        PortraitActivity surface = Robolectric.buildActivity(PortraitActivity.class, intent).setup().get();
        waitFor(() -> events.contains("show"));
        DirichletViewManager views = surface.surfaceRenderer;
        TextView title = (TextView) views.views.get(2);
        assertEquals("Reward", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertSame(views.views.get(1), title.getParent());
        assertSame(surface.contentLayout, views.views.get(1).getParent());
        assertTrue(views.modalDialogs.get(4).dialog.isShowing());
        assertTrue(views.overlayDialogs.get(6).dialog.isShowing());

        tap(title);
        waitFor(() -> events.contains("click"));
        views.modalDialogs.get(4).dialog.dismiss();
        waitFor(() -> events.contains("complete"));
        views.overlayDialogs.get(6).dialog.cancel();
        waitFor(() -> events.contains("reward 5 coin"));
        views.views.get(3).performClick();
        // The module reports the close, then closes its surface, whose screen finishes.
        waitFor(() -> events.contains("close") && surface.isFinishing());
        assertEquals(Arrays.asList("show", "click", "complete", "reward 5 coin", "close"), events);
    }

    static final class Recorder implements TapRewardVideoAd.RewardAdInteractionListener {
        final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void onAdShow(TapRewardVideoAd ad) { events.add("show"); }
        @Override public void onAdValidShow(TapRewardVideoAd ad) { events.add("valid"); }
        @Override public void onAdClick(TapRewardVideoAd ad) { events.add("click"); }
        @Override public void onAdClose(TapRewardVideoAd ad) { events.add("close"); }
        @Override public void onVideoComplete(TapRewardVideoAd ad) { events.add("complete"); }
        @Override public void onVideoError(TapRewardVideoAd ad) { events.add("error"); }
        @Override public void onSkippedVideo(TapRewardVideoAd ad) { events.add("skipped"); }

        @Override
        public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String message) {
            events.add("reward " + amount + " " + name);
        }
    }
}
