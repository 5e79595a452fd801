/*
 * Shows the Lottie overlay that FloatingDialog puts over an ad and checks its delays, back-key
 * handling and the reason each time it is dismissed. show builds an AdInfo whose overlay settings
 * are a JSON string, builds and shows the dialog over adView, and then wraps the controller's
 * callback so clicks and dismissals are logged in events along with the listener's show and hide.
 * setUp pauses the Choreographer, so the overlay's delays, animation frames and auto-dismiss only
 * happen when AnimatedImageViewTest.advance moves the clock. backConsumed lets each test choose
 * whether the ad takes the back key.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayController;
import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Lottie overlay over an ad: FloatingDialog's builder, show and dismiss, and why it went. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingDialogTest {
    private Activity activity;
    private FrameLayout adView;
    private final List<String> events = new ArrayList<>();
    /**
     * backInterceptor returns this flag, so true means the ad consumes the back key.
     */
    private final AtomicBoolean backConsumed = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        ShadowChoreographer.setPaused(true);
        LottieJsonCache.instance = null;
        activity = Robolectric.setupActivity(Activity.class);
        adView = new FrameLayout(activity);
        activity.setContentView(adView);
    }

    private FloatingDialog show(String settings) {
        // The settings text is spliced into the JSON object after the URL, so it must be
        // comma-separated key-value pairs with no surrounding braces.
        String overlay = "{\"enabled\":true,\"lottie_url\":\"" + AnimatedImageViewTest.URL + "\"," + settings + "}";
        AdInfo ad = new AdInfo(TapAdResp.AdObject.newBuilder().setTrackId("track-1").setLottieOverlay(overlay).build(),
                new TrackBackData(7, "request-1", "uuid-1"));
        FloatingDialog.AdOverlayBuilder builder = new FloatingDialog.AdOverlayBuilder(activity).withAdInfo(ad);
        builder.adScene = "rewarded";
        builder.parent = adView;
        // The method reference reads the flag on every back press, so changing backConsumed in the
        // middle of a test takes effect.
        builder.backInterceptor = backConsumed::get;
        builder.overlayListener = new LottieOverlayController.LottieOverlayListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onHide() {
                events.add("hide");
            }
        };
        FloatingDialog dialog = builder.build().show();
        LottieOverlayController controller = dialog.overlayController;
        // The original callback is kept so back presses behave as before; only click and dismiss
        // are replaced. Time only passes after show returns, so later events reach the logging
        // callback.
        LottieOverlayView.Callback own = controller.callback;
        controller.callback = new LottieOverlayView.Callback() {
            @Override
            public void onOverlayClick() {
                events.add("click");
            }

            @Override
            public void onDismiss(LottieOverlayView.DismissReason reason) {
                events.add("dismissed " + reason);
            }

            @Override
            public boolean onBackPressed() {
                return own.onBackPressed();
            }
        };
        return dialog;
    }

    @Test
    public void overlayShowsOverTheAdAfterItsDelayAndATapDismissesIt() throws Exception {
        FloatingDialog dialog = show("\"show_delay_ms\":300,\"corner_position\":\"top_left\",\"offset_x_dp\":8");
        LottieOverlayView view = dialog.overlayController.overlayView;
        // The overlay is added straight into the ad view, and the controller takes its trackBackId
        // from the request id in TrackBackData.
        assertTrue(view.getParent() == adView);
        assertEquals("request-1", dialog.overlayController.trackBackId);
        // The overlay stays hidden until the 300 ms show_delay_ms has passed on the looper clock.
        assertEquals(View.GONE, view.getVisibility());
        AnimatedImageViewTest.advance(300);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Arrays.asList("show"), events);
        AnimatedImageViewTest.await(() -> view.lottieView.animationDrawable.composition != null);
        assertTrue(view.lottieView.animationDrawable.animator.isRunning());

        view.lottieView.performClick();
        // A tap logs the click first, then the listener's hide, then the dismissal with reason
        // CLICK.
        assertEquals(Arrays.asList("show", "click", "hide", "dismissed CLICK"), events);
        assertEquals(View.GONE, view.getVisibility());
        dialog.dismiss();
        // dismiss removes the overlay from the ad view and clears the dialog's controller.
        assertNull(view.getParent());
        assertNull(dialog.overlayController);
    }

    @Test
    public void theBackKeyGoesToTheAdFirstAndANonLoopingOverlayEndsWithItsAnimation() throws Exception {
        // This overlay has no show delay, so one 16 ms frame is enough to show it.
        LottieOverlayView view = show("\"loop\":false,\"fullscreen\":true").overlayController.overlayView;
        AnimatedImageViewTest.advance(16);
        AnimatedImageViewTest.await(() -> view.lottieView.animationDrawable.composition != null);
        backConsumed.set(true);
        // With backConsumed true the ad takes the back key, so the overlay stays showing.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(view.isShowing);
        // Two seconds of animation, then the end listener dismisses it.
        AnimatedImageViewTest.advance(2200);
        assertEquals(Arrays.asList("show", "hide", "dismissed ANIMATION_END"), events);

        events.clear();
        backConsumed.set(false);
        // This time the back key is not consumed, so it dismisses the overlay with BACK_PRESSED
        // long before the 5000 ms auto-dismiss.
        LottieOverlayView second = show("\"auto_dismiss_ms\":5000").overlayController.overlayView;
        AnimatedImageViewTest.advance(16);
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("show", "hide", "dismissed BACK_PRESSED"), events);

        events.clear();
        show("\"auto_dismiss_ms\":1000");
        // 1100 ms of clock passes the 1000 ms auto_dismiss_ms, so the overlay dismisses itself
        // with AUTO_DISMISS.
        AnimatedImageViewTest.advance(1100);
        assertEquals(Arrays.asList("show", "hide", "dismissed AUTO_DISMISS"), events);
    }
}
