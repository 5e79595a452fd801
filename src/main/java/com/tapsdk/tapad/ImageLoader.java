/*
 * Loads image URLs into ImageViews through Glide without animation, remembering the last requested
 * URL in a view tag so that a repeat call with the same URL is skipped, while a null or empty URL
 * clears both the tag and the view's Glide request.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.game.usdk.plugin.ad.tapadn.R;

public final class ImageLoader {
    /**
     * Resource id under which the last requested URL is stored on each view; both load methods
     * read and write this same tag.
     */
    public static final int imageUrlTagKey;

    static {
        imageUrlTagKey = R.id.tapad_tag_image_url;
        RequestOptions.centerCropTransform();
        RequestOptions.fitCenterTransform();
    }

    public static void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setTag(imageUrlTagKey, null);
            Glide.with(imageView).clear(imageView);
            return;
        }
        Object tag = imageView.getTag(imageUrlTagKey);
        // Example: loading "a" twice issues one request; loading "" in between clears the tag, so
        // "a" loads again on the next call.
        if (tag instanceof String && url.equals((String) tag)) {
            return;
        }

        // The tag is written before the request starts, so a second call with the same URL while
        // the first is still loading returns early.
        imageView.setTag(imageUrlTagKey, url);
        Glide.with(imageView)
                .load(url)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadTransformedImage(ImageView imageView, String url, BitmapTransformation transformation) {
        if (TextUtils.isEmpty(url)) {
            imageView.setTag(imageUrlTagKey, null);
            Glide.with(imageView).clear(imageView);
            return;
        }
        Object tag = imageView.getTag(imageUrlTagKey);
        // The check ignores the transformation, so the same URL with a different transformation
        // returns here without reloading.
        if (tag instanceof String && url.equals((String) tag)) {
            return;
        }

        imageView.setTag(imageUrlTagKey, url);
        Glide.with(imageView)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .dontAnimate()
                .into(imageView);
    }
}
