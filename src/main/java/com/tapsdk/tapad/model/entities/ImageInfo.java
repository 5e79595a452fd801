/*
 * Copies an image's URL and pixel size from a TapAdResp.ImageInfo message into immutable fields,
 * with no checks on the values.
 */
package com.tapsdk.tapad.model.entities;

/**
 * An image of an ad: its URL and size in pixels.
 */
public class ImageInfo {
    public final String imageUrl;
    public final int width;
    public final int height;

    public ImageInfo(TapAdResp.ImageInfo image) {
        this.imageUrl = image.getImageUrl();
        this.width = image.getWidth();
        this.height = image.getHeight();
    }
}
