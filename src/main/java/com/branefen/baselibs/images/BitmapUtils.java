/*
 * Renders what a view currently shows into a new ARGB_8888 bitmap of the view's size.
 */
package com.branefen.baselibs.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

    /** What the view shows now, drawn into a bitmap of its size. */
    public static Bitmap convertViewToBitmap(View view) {
        // A view that has not been laid out reports 0. createBitmap rejects a zero width or
        // height, so each side is kept at least 1 pixel.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
