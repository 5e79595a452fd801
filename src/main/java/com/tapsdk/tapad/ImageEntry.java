/*
 * Pairs an image source string with its lazily decoded, cached bitmap.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;

public final class ImageEntry {
    public final String source;

    public Bitmap bitmap;

    public ImageEntry(String id, String source) {
        this.source = source;
    }
}
