/*
 * Maps a line join code from the animation file to the Android Paint join.
 */
package com.tapsdk.tapad;

import android.graphics.Paint;

public final class LineJoinConverter {
    /**
     * 1 miter, 2 round, 3 bevel; anything else is miter.
     */
    public static Paint.Join convert(int lineJoin) {
        // For example, 0 or 4 both give MITER.
        return lineJoin == 2 ? Paint.Join.ROUND : lineJoin == 3 ? Paint.Join.BEVEL : Paint.Join.MITER;
    }
}
