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
 * A module's reward ad, loaded through RewardAdController as the ad SDK hands it a runtime load,
 * shows on a runtime surface: DirichletViewManager builds its views, modal and overlay from the
 * module's commands, and their touches and dismissals come back to the module as the ad's events.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeSurfaceTest extends RuntimeTestBase {

    final List<Object> loaded = Collections.synchronizedList(new ArrayList<>());
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void moduleShowsItsAdOnARuntimeSurfaceBuiltFromItsCommands() throws Exception {
        runtimeOn(1, testModule("reward"));
        initSdk();
        waitFor(() -> BundleVersionStore.getInstance(app).getStagedVersion("core") == 1 && bundleFile().exists());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new PluginRuntimeController().ensureRuntime(activity));
        AdRequest request = new AdRequest.Builder().withSpaceId(backend.AdRoutes.SPACE_REWARD)
                .withRewardName("coin").withRewardAmount(5).withUserId("u1").build();
        RewardAdController controller = new RewardAdController(activity, request, config);
        controller.load(new WasmLoadCallback(controller, new TapAdNative.RewardVideoAdListener() {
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
        }, error -> loaded.add(error)));
        waitFor(() -> !loaded.isEmpty());

        TapRewardVideoAd ad = (TapRewardVideoAd) loaded.get(0);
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
