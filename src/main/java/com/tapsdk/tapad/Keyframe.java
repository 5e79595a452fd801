/*
 * A single animation segment between two values over a range of frames. It converts its frame
 * bounds into progress fractions of the whole composition, computing each only once and caching
 * it. Float.MIN_VALUE marks a fraction that has not been computed yet.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class Keyframe<T> {
    public final T startValue;
    public final T endValue;

    public final Interpolator interpolator;

    public final float startFrame;
    public Float endFrame;

    public final AnimationComposition composition;
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(AnimationComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A constant keyframe with no composition, whose progress range is always 0 to 1.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * The fraction is (startFrame - composition start) / composition length. For example, with a
     * composition of frames 0–100 and startFrame 25, the result is 0.25.
     */
    public final float getStartProgress() {
        if (composition == null) {
            return 0;
        }
        if (startProgress == Float.MIN_VALUE) {
            startProgress = (startFrame - composition.startFrame) / (composition.endFrame - composition.startFrame);
        }
        return startProgress;
    }

    /**
     * Adds the segment's length as a fraction to the start progress. For example, frames 25–75 in
     * a 0–100 composition give 0.25 + 0.5 = 0.75; a null endFrame gives 1.
     */
    public final float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                float progressDelta = (endFrame - startFrame) / (composition.endFrame - composition.startFrame);
                endProgress = startProgress + progressDelta;
            }
        }
        return endProgress;
    }

    @Override
    public final String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
