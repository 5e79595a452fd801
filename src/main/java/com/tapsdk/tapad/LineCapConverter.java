/*
 * Maps a line cap code from the animation file to the Android Paint cap.
 */
package com.tapsdk.tapad;

import android.graphics.Paint;

public final class LineCapConverter {
    /**
     * 1 butt, 2 round, 3 square; anything else is butt.
     */
    public static Paint.Cap convert(int lineCap) {
        // For example, 0 or 4 both give BUTT.
        return lineCap == 2 ? Paint.Cap.ROUND : lineCap == 3 ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
    }
}
