/*
 * Reads one animation keyframe from JSON. Animated keyframes go through parseAnimatableValue, and
 * static values become a single constant Keyframe. Bezier easing interpolators are shared through
 * a static cache keyed by a hash of the clamped control points. The cache holds weak references,
 * so an entry is rebuilt after it is garbage-collected.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.JsonReader;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class KeyframeParser {
    /**
     * Created lazily inside getInterpolator. cacheInterpolator uses it without a null check, so
     * getInterpolator must run first, as it does in parseAnimatableValue.
     */
    public static SparseArrayCompat<WeakReference<Interpolator>> interpolatorCache;
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();


    public static <T> Keyframe<T> parseKeyframe(
            JsonReader reader,
            AnimationComposition composition,
            float scale,
            ValueParser<T> valueParser,
            boolean animated)
            throws IOException {
        if (animated) {
            return parseAnimatableValue(reader, composition, scale, valueParser);
        } else {
            return parseStaticValue(reader, scale, valueParser);
        }
    }

    /**
     * Reads the keyframe object field by field. Unknown keys are skipped. The value parser handles
     * s and e, and points are scaled by scale.
     */
    private static <T> Keyframe<T> parseAnimatableValue(
            JsonReader reader,
            AnimationComposition composition,
            float scale,
            ValueParser<T> valueParser) throws IOException {
        T startValue = null;
        T endValue = null;
        float startFrame = 0f;
        boolean hold = false;
        Interpolator interpolator = null;
        PointF cp1 = null;
        PointF cp2 = null;
        reader.beginObject(); // begin keyframe
        // Temporal ease points
        PointF temporalOutPoint = null;
        PointF temporalInPoint = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    startFrame = (float) reader.nextDouble();
                    break;
                case "s":
                    startValue = valueParser.parse(reader, scale);
                    break;
                case "e":
                    endValue = valueParser.parse(reader, scale);
                    break;
                case "o":
                    cp1 = JsonValueParser.parsePoint(reader, scale);
                    break;
                case "i":
                    cp2 = JsonValueParser.parsePoint(reader, scale);
                    break;
                case "h":
                    hold = reader.nextInt() == 1;
                    break;
                case "to":
                    temporalOutPoint = JsonValueParser.parsePoint(reader, scale);
                    break;
                case "ti":
                    temporalInPoint = JsonValueParser.parsePoint(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        // A hold keyframe keeps its start value for the whole span, so end equals start and the
        // easing is irrelevant.
        if (hold) {
            endValue = startValue;
            interpolator = LINEAR_INTERPOLATOR;
        } else if (cp1 != null && cp2 != null){
            // Clamping keeps x within ±scale and y within ±100 before the points are divided by
            // scale. With scale 1, an x of 1.5 becomes 1.0.
            cp1.x = Math.max(-scale, Math.min(scale, cp1.x));
            cp1.y = Math.max(-100.0F, Math.min(100.0F, cp1.y));
            cp2.x = Math.max(-scale, Math.min(scale, cp2.x));
            cp2.y = Math.max(-100.0F, Math.min(100.0F, cp2.y));
            // hash points, used as the cache key
            int hash = 17;
            hash = 31 * hash + Float.floatToIntBits(cp1.x);
            hash = 31 * hash + Float.floatToIntBits(cp1.y);
            hash = 31 * hash + Float.floatToIntBits(cp2.x);
            hash = 31 * hash + Float.floatToIntBits(cp2.y);
            Interpolator fromCache = null;
            // The cache is checked only after clamping, so keyframes whose points clamp to the
            // same values share one interpolator.
            WeakReference<Interpolator> interpolatorRef = getInterpolator(hash); // check if interpolator is cached
            if (interpolatorRef != null) {
                fromCache = interpolatorRef.get();
            }
            // A miss covers both a missing key and a reference whose interpolator has been
            // garbage-collected. Both cases create and cache a new interpolator.
            if (interpolatorRef == null || fromCache == null) {
                // If we can't find the interpolator, create a new one
                interpolator = PathInterpolatorCompat.create(cp1.x / scale, cp1.y / scale, cp2.x / scale, cp2.y / scale);
                // A failure while writing to the cache is swallowed. The new interpolator is still
                // used, just not cached.
                try {
                    cacheInterpolator(hash, new WeakReference<>(interpolator)); // create a new weak reference to interpolator and add to cache
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
            } else {
                interpolator = fromCache;
            }
        } else {
            // Keyframes with no control points, or with only one of the two, use linear easing.
            interpolator = LINEAR_INTERPOLATOR;
        }

        // The temporal points are attached after construction and stay null when the JSON lacks to
        // or ti.
        Keyframe<T> keyframe = new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
        keyframe.startPoint = temporalOutPoint;
        keyframe.endPoint = temporalInPoint;

        return keyframe;
    }

    private static <T> Keyframe<T> parseStaticValue(JsonReader reader, float scale, ValueParser<T> valueParser)
            throws IOException {
        T value = valueParser.parse(reader, scale);
        return new Keyframe<>(value);
    }

    public static void cacheInterpolator(int hash, WeakReference<Interpolator> interpolator) {
        synchronized (KeyframeParser.class) {
            interpolatorCache.put(hash, interpolator);
        }
    }

    private static WeakReference<Interpolator> getInterpolator(int hash) {
        synchronized (KeyframeParser.class) {
            if (null == interpolatorCache) {
                interpolatorCache = new SparseArrayCompat<>();
            }
            return interpolatorCache.get(hash);
        }
    }
}
