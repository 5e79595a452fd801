/*
 * Exercises AnimatedImageView from end to end: a Lottie JSON fetched from the backend started in
 * setUp is stored on disk by LottieJsonCache, parsed into an AnimationComposition and drawn
 * through the view's animationDrawable. setUp clears the cache singleton before each test so
 * neither test reuses a composition or cache object left by the other. The static helpers await
 * and advance drive the Robolectric main looper in 16 ms frames, and FloatingDialogTest reuses
 * them for its overlay timing. draw renders the view into a 200x200 bitmap so tests can compare
 * pixels.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lottie JSON from the ad server through LottieJsonCache into AnimatedImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedImageViewTest {
    /**
     * FloatingDialogTest reuses this constant, so both classes load the same animation JSON.
     */
    static final String URL = "https://qn-static-hub.gamehubimg.example/lottie/overlay.json";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Dropping the singleton forces a new LottieJsonCache, so a composition parsed in an
        // earlier test cannot make the wait below pass immediately.
        LottieJsonCache.instance = null;
        backend.BackendServer.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * The view goes into a 200x200 FrameLayout set as the activity's content, so it is attached to
     * a window and gets laid out like a real view.
     */
    private AnimatedImageView addView() {
        AnimatedImageView view = new AnimatedImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        return view;
    }

    /**
     * Waits for background work; a frame passes each round, so posts queued behind a layout pass
     * run too.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The ten-second limit stops the loop; the final assertTrue then fails instead of the test
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round moves the main looper clock one frame so posts queued behind a layout
            // pass run, then sleeps briefly so background loading can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the clock run in frame-sized steps. */
    static void advance(long millis) {
        // The loop rounds up to whole frames: for 500 ms it runs 32 steps (t = 0, 16, ..., 496),
        // which moves the clock 512 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Bitmap draw(AnimatedImageView view) {
        // Measuring and laying out at 200x200 right before drawing gives the drawable fixed
        // bounds, so each pixel coordinate means the same spot in every bitmap.
        view.measure(200, 200);
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void jsonFetchedThroughTheCacheIsParsedAndDrawnFrameByFrame() throws Exception {
        AnimatedImageView view = addView();
        // With autoplay off, only setProgress moves the animation, so each bitmap below shows
        // exactly the chosen frame.
        view.setAutoplay(false);
        view.setUrl(URL);
        await(() -> view.animationDrawable.composition != null);
        // The JSON is kept in the disk cache under its URL's hash.
        File cacheDir = new File(activity.getCacheDir(), "tapad_resources/lottie");
        // Exactly one file shows the JSON was written to disk once for this URL.
        assertEquals(1, cacheDir.listFiles().length);

        view.setProgress(0f);
        Bitmap start = draw(view);
        view.setProgress(0.5f);
        Bitmap middle = draw(view);
        view.setProgress(1f);
        Bitmap end = draw(view);
        // The box moves from the left to the right and turns from red to blue...
        assertEquals(Color.RED, start.getPixel(50, 100));
        // The left sample at x = 50 is red at the start but no longer red at the end, while the
        // right sample at x = 150 has turned nearly pure blue.
        assertNotEquals(Color.RED, end.getPixel(50, 100));
        assertTrue(Color.blue(end.getPixel(150, 100)) > 240 && Color.red(end.getPixel(150, 100)) < 16);
        // ...the ring is trimmed from nothing to whole, and the background fades in.
        assertEquals(start.getPixel(100, 25), start.getPixel(5, 5));
        assertNotEquals(middle.getPixel(100, 25), middle.getPixel(5, 5));
        assertNotEquals(end.getPixel(25, 100), end.getPixel(5, 5));
        // The corner pixel at (5, 5) only shows the background, so its rising alpha is the
        // fade-in.
        assertTrue(Color.alpha(start.getPixel(5, 5)) < Color.alpha(end.getPixel(5, 5)));
    }
    @Test
    public void runtimeViewPlaysOnceAttachedAtItsSpeedUntilTheEnd() throws Exception {
        // Frames follow the clock.
        ShadowChoreographer.setPaused(true);
        // As the runtime's view host sets it up: not looping, twice as fast, autoplay.
        AnimatedImageView view = new AnimatedImageView(activity);
        // Autoplay stays at its default here, unlike the first test, so attaching to a window is
        // what starts playback.
        view.setLooping(false);
        view.setSpeed(2f);
        view.setUrl(URL);
        await(() -> view.animationDrawable.composition != null);
        // Loading the composition alone does not start the animator; it starts once the view is
        // attached.
        FrameAnimator animator = view.animationDrawable.animator;
        assertFalse(animator.isStarted());
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        // Playback starts synchronously inside setContentView, before any frame has passed.
        assertTrue(animator.isRunning());
        // 60 frames at 30 fps, twice as fast: one second.
        advance(500);
        // 60 frames at 30 fps last 2000 ms, so at speed 2 they last 1000 ms; after 512 ms of clock
        // the progress is about 0.51, inside the 0.1 tolerance.
        assertEquals(0.5f, view.animationDrawable.getProgress(), 0.1f);
        // The clock now totals 512 + 608 = 1120 ms, past the 1000 ms end; with looping off the
        // animator stops and progress is clamped at 1.
        advance(600);
        assertFalse(animator.isRunning());
        assertEquals(1f, view.animationDrawable.getProgress(), 0.001f);

        AnimationComposition composition = view.animationDrawable.composition;
        view.setUrl(URL);
        // The reference comparison shows that setting the same URL keeps the existing composition
        // instead of loading and parsing it again.
        assertTrue(composition == view.animationDrawable.composition);
        view.setUrl(null);
        // A null URL clears the composition.
        assertNull(view.animationDrawable.composition);
    }
}
