/*
 * Converts animation units to pixels, measures how much a matrix stretches lengths, and cuts a
 * path down to a trimmed section. applyTrimPath reads the trim animations' current values and
 * turns them into fractions, and trimPath then rewrites the given path in place.
 */
package com.tapsdk.tapad;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;

public final class MaskUtils {

    /**
     * Pixels per unit of the animation: its lengths are in dp.
     */
    public static float scale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The factor by which the matrix scales lengths (the square root of its area scale).
     */
    public static float getScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Example: a matrix scaling x by 2 and y by 3 with no skew gives sqrt(6), about 2.45;
        // because of the absolute value, a mirrored matrix gives the same result as the unmirrored
        // one.
        return (float) Math.sqrt(Math.abs(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y]));
    }

    /**
     * Trims the path to the trim path's current start and end (percent) shifted by its offset
     * (degrees, 360 being one length). No trim path leaves it whole.
     */
    public static void applyTrimPath(Path path, TransformKeyframes trimPath) {
        if (trimPath == null) {
            return;
        }
        // Example: start 0, end 50 and offset 90 become 0, 0.5 and 0.25, which keeps the section
        // from a quarter to three quarters of the length.
        trimPath(path, trimPath.firstValueAnimation.getCurrentValue() / 100f,
                trimPath.secondValueAnimation.getCurrentValue() / 100f,
                trimPath.thirdValueAnimation.getCurrentValue() / 360f);
    }

    /**
     * Keeps the part of the path's first contour from start to end (fractions of its length),
     * both shifted by offset; a part running past the end continues from the beginning.
     */
    public static void trimPath(Path path, float start, float end, float offset) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        // A path of zero length, or a span of one whole length within a small tolerance, is left
        // untouched.
        if (length == 0f || Math.abs(end - start - 1f) < 0.0001f) {
            return;
        }
        float from = Math.min(start, end) * length + offset * length;
        float to = Math.max(start, end) * length + offset * length;
        if (to - from >= length) {
            return;
        }
        // Equal start and end keep nothing, so the path is emptied rather than left whole.
        if (from == to) {
            path.reset();
            return;
        }
        // Moved into [0, length) at its start; the end may then run past length.
        float shift = (float) Math.floor(from / length) * length;
        from -= shift;
        to -= shift;
        Path trimmed = new Path();
        // Example: length 100, start 0.5, end 0.9 and offset 0.25 give 75 to 115; this segment
        // covers 75..100, and the remaining 15 are taken from 0..15 below.
        measure.getSegment(from, Math.min(to, length), trimmed, true);
        if (to > length) {
            Path wrapped = new Path();
            measure.getSegment(0f, to - length, wrapped, true);
            trimmed.addPath(wrapped);
        }
        // The result replaces the path's contents, so callers see the trimmed outline through the
        // same Path object.
        path.set(trimmed);
    }
}
