/*
 * Checks the animation engine beneath the view: KeyframesParser with the keyframe animations built
 * from its result, MaskUtils.trimPath, layer visibility and parenting inside AnimatedDrawable, and
 * CompositionCache loading. The parse helper wraps a JSON string in a JsonReader for
 * LottieCompositionParser, and the resulting composition then supplies the frame range for
 * keyframe parsing or feeds a new AnimatedDrawable. The loading test uses
 * CompositionCache.INSTANCE, whose entries are keyed by string, and relies on awaitMain idling the
 * main looper so success and failure listeners get called.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Looper;
import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** The rules the animation jobs rest on: keyframe timing, trimming, layer timing and loading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationEngineTest {

    private static AnimationComposition parse(String json) throws Exception {
        return LottieCompositionParser.parse(new JsonReader(new StringReader(json)));
    }

    @Test
    public void keyframesChainHoldAndClampToTheirFrames() throws Exception {
        // The composition runs from frame 0 to 60 at 30 fps with no layers; it only gives the
        // keyframes a frame range to be timed against.
        AnimationComposition composition = parse("{\"ip\":0,\"op\":60,\"fr\":30,\"w\":10,\"h\":10,\"layers\":[]}");
        // The lambda scales each parsed float by the 1f passed in. The JSON animates from 0 to 10
        // over frames 0–30, holds 10 from frame 30, and closes with a bare marker at frame 45.
        List<Keyframe<Float>> keyframes = KeyframesParser.<Float>parse(1f, new JsonReader(new StringReader(
                "{\"a\":1,\"k\":[{\"t\":0,\"s\":[0],\"e\":[10]},{\"t\":30,\"s\":[10],\"h\":1},{\"t\":45}]}")),
                composition, (r, s) -> JsonValueParser.parseFloat(r) * s);
        // The closing marker only ends the held keyframe.
        assertEquals(2, keyframes.size());
        // A keyframe ends where the next one starts, so the first ends at frame 30 and the held
        // one at the closing marker's 45.
        assertEquals(30f, keyframes.get(0).endFrame, 0f);
        assertEquals(45f, keyframes.get(1).endFrame, 0f);
        BaseKeyframeAnimation<Float, Float> animation = new FloatKeyframes(new java.util.ArrayList<>(keyframes)).createAnimation();
        // 15 / 59.99 lands at about frame 15, halfway through the 0–30 keyframe, so linear
        // interpolation between 0 and 10 gives 5.
        animation.setProgress(15 / 59.99f);
        assertEquals(5f, animation.getCurrentValue(), 0.01f);
        // Frame 40 falls inside the held keyframe (30–45), so the value is exactly 10 with no
        // interpolation.
        animation.setProgress(40 / 59.99f);
        assertEquals(10f, animation.getCurrentValue(), 0f);
        // Past the last keyframe the value stays at its end.
        animation.setProgress(1f);
        assertEquals(10f, animation.getCurrentValue(), 0f);

        // A value with no keyframe objects, here the array [7,8], parses as a single keyframe
        // whose start value is the array's first number.
        List<Keyframe<Float>> fixed = KeyframesParser.<Float>parse(1f, new JsonReader(new StringReader("{\"k\":[7,8]}")),
                composition, (r, s) -> JsonValueParser.parseFloat(r) * s);
        assertEquals(1, fixed.size());
        assertEquals(7f, fixed.get(0).startValue, 0f);

        // An animated position with no keyframes at all still parses with its layer.
        AnimationComposition empty = parse("{\"ip\":0,\"op\":60,\"fr\":30,\"w\":10,\"h\":10,\"layers\":["
                + "{\"ind\":1,\"ty\":3,\"nm\":\"still\",\"ip\":0,\"op\":60,\"st\":0,\"sr\":1,\"ks\":{\"p\":{\"a\":1,\"k\":[]}}}]}");
        assertEquals("still", empty.layers.get(0).name);
    }

    @Test
    public void trimmingKeepsTheShiftedPartAndWrapsPastTheEnd() {
        // A straight 100-unit line makes trimmed lengths and bounds easy to check.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        // 20%..60% shifted by half the length: 70..100, then 0..10.
        MaskUtils.trimPath(path, 0.2f, 0.6f, 0.5f);
        // Trimming can wrap past the end and leave two contours, so the length of every contour is
        // added up.
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        while (measure.nextContour()) {
            length += measure.getLength();
        }
        // The kept pieces are 70–100 and 0–10, so 30 + 10 = 40 units remain.
        assertEquals(40f, length, 0.5f);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Bounds reaching both 0 and 100 show that the kept pieces sit at opposite ends of the
        // line.
        assertEquals(0f, bounds.left, 0.5f);
        assertEquals(100f, bounds.right, 0.5f);

        Path whole = new Path();
        whole.moveTo(0, 0);
        whole.lineTo(100, 0);
        // When start and end are equal, nothing of the path is kept.
        MaskUtils.trimPath(whole, 0.3f, 0.3f, 0f);
        assertTrue(whole.isEmpty());
    }

    @Test
    public void layersShowBetweenTheirInAndOutFramesAndFollowTheirParent() throws Exception {
        // "child" (ind 1) is visible only from frame 10 to 20, sits 5 units right of its parent 2,
        // and "mover" is a type-3 layer sliding x from 0 to 100 over frames 0–100.
        AnimationComposition composition = parse("{\"ip\":0,\"op\":100,\"fr\":25,\"w\":100,\"h\":100,\"layers\":["
                + "{\"ind\":1,\"ty\":4,\"nm\":\"child\",\"parent\":2,\"ip\":10,\"op\":20,\"st\":0,\"sr\":1,"
                + "\"ks\":{\"p\":{\"a\":0,\"k\":[5,0]}},\"shapes\":[]},"
                + "{\"ind\":2,\"ty\":3,\"nm\":\"mover\",\"ip\":0,\"op\":100,\"st\":0,\"sr\":1,"
                + "\"ks\":{\"p\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0,0],\"e\":[100,0]},{\"t\":100}]}}}]}");
        AnimatedDrawable drawable = new AnimatedDrawable();
        // setComposition returns true when it takes a new composition and false when given the
        // same one again.
        assertTrue(drawable.setComposition(composition));
        assertFalse(drawable.setComposition(composition));
        List<BaseLayer> layers = drawable.compositionLayer.layers;
        // The child is at index 1 although it comes first in the JSON, so the layer list does not
        // follow JSON order.
        BaseLayer child = layers.get(1);
        assertEquals("child", child.layerModel.name);
        // The type-3 parent is built as a ZeroBoundsLayer.
        assertTrue(child.parentLayer instanceof ZeroBoundsLayer);

        // Progress 0.05 of 100 frames is frame 5, before the child's in-point of 10; 0.15 is frame
        // 15, inside 10–20.
        drawable.setProgress(0.05f);
        assertFalse(child.visible);
        drawable.setProgress(0.15f);
        assertTrue(child.visible);
        // Drawing with an identity matrix and full alpha is what fills in layerMatrix, which the
        // next lines read.
        child.draw(new android.graphics.Canvas(), new Matrix(), 255);
        float[] origin = {0, 0};
        child.layerMatrix.mapPoints(origin);
        // The parent has moved 15 of 100 frames' worth, the child adds its own 5.
        assertEquals(20f, origin[0], 0.5f);
    }

    @Test
    public void oneLoadPerKeyAndParseErrorsReachTheFailureListener() {
        String json = "{\"ip\":0,\"op\":10,\"fr\":10,\"w\":10,\"h\":10,\"layers\":[]}";
        // The latch keeps the first load parsing until the second request has been made, so the
        // second request surely finds the first load still running.
        CountDownLatch parsing = new CountDownLatch(1);
        AsyncResultTask<AnimationComposition> first = CompositionCache.load("k1", () -> {
            parsing.await();
            return new JsonParseTask(json, "k1").call();
        });
        // A second view asking for the same key while the first load runs shares it.
        assertTrue(first == CompositionCache.load("k1", new JsonParseTask(json, "k1")));
        AtomicReference<AnimationComposition> loaded = new AtomicReference<>();
        first.addSuccessListener(loaded::set);
        parsing.countDown();
        awaitMain(() -> loaded.get() != null);
        AtomicReference<AnimationComposition> again = new AtomicReference<>();
        // The text "not parsed again" is not valid JSON, so a success here shows that the cached
        // composition comes back without running the task.
        CompositionCache.load("k1", new JsonParseTask("not parsed again", "k1")).addSuccessListener(again::set);
        awaitMain(() -> again.get() != null);
        assertTrue(again.get() == loaded.get());

        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The truncated JSON makes parsing fail; the failure reaches the listener, and nothing is
        // cached under k2.
        CompositionCache.load("k2", new JsonParseTask("{\"layers\":[", "k2")).addFailureListener(failed::set);
        awaitMain(() -> failed.get() != null);
        assertNotNull(failed.get());
        assertTrue(CompositionCache.INSTANCE.cache.get("k2") == null);
    }

    /**
     * This loop idles the main looper for at most 5 s and does not assert anything itself, so each
     * caller checks the result after it returns.
     */
    private static void awaitMain(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
