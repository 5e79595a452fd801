/*
 * Turns image ids into bitmaps through a caller-supplied map of id to ImageEntry, writing each
 * decoded bitmap back onto its entry. A source is either a base64 data URI decoded in memory or a
 * file under imagesFolder in the app's assets, and a bitmap already on the entry is returned
 * before any decoding. When the callback is not a View there is no context and an empty map is
 * used instead, so every lookup returns null.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ImageAssetLoader {
    // Guards writes of decoded bitmaps into the shared entries.
    public static final Object lock = new Object();

   public String imagesFolder;
    public final Map<String, ImageEntry> entries;
    public final Context context;

    public ImageAssetLoader(Drawable.Callback callback, String imagesFolder, Map<String, ImageEntry> keyedImageEntries) {
        this.imagesFolder = imagesFolder;
        // Adds a trailing slash so "images" plus "a.png" becomes "images/a.png"; an empty or
        // already slashed folder is kept.
        if (!TextUtils.isEmpty(imagesFolder) && imagesFolder.charAt(imagesFolder.length() - 1) != '/') {
            this.imagesFolder += '/';
        }
        if (!(callback instanceof View)) {
            entries = new HashMap<>();
            context = null;
            return;
        }
        context = ((View) callback).getContext();
        this.entries = keyedImageEntries;
    }
    public final Bitmap loadBitmap(String id) {
        ImageEntry entry = entries.get(id);
        if (entry == null) {
            return null;
        }

        Bitmap bitmap = entry.bitmap;
        if (bitmap != null) {
            return bitmap;
        }

        String filename = entry.source;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        opts.inDensity = 160;
        // The payload is whatever follows the first comma.
        if (filename.startsWith("data:") && filename.indexOf("base64,") > 0) {
            // Contents look like a base64 data URI.
            byte[] data;
            try {
                data = Base64.decode(filename.substring(filename.indexOf(',') + 1), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return null;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            synchronized (lock) {
                entries.get(id).bitmap = bitmap;
            }
            return bitmap;
        }

        InputStream is;
        try {
            // Only IOException is caught, so this exception reaches the caller.
            if (TextUtils.isEmpty(imagesFolder)) {
                throw new IllegalStateException("You must set an images folder before loading an image. Set it with " +
                            "LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
            }

            is = context.getAssets().open(imagesFolder + filename);
        } catch (IOException e) {
            return null;

        }
        bitmap = BitmapFactory.decodeStream(is, null, opts);
        return cacheBitmap(id, bitmap);
    }

    /**
     * A failed decode stores null, which the cache check treats as not cached.
     */
    public final Bitmap cacheBitmap(String id, Bitmap bitmap) {
        synchronized (lock) {
            entries.get(id).bitmap = bitmap;
            return bitmap;
        }
    }
}
