/*
 * Holds one ad image as a mutable record: its URL and its pixel width and height, all public and
 * set directly or through the three-argument constructor.
 */
package com.tapsdk.tapad.group.ads.entities;

/**
 * One image of a self-rendered ad.
 */
public class ImageInfo {
    public String imageUrl;
    public int width;
    public int height;

    public ImageInfo() {
    }

    public ImageInfo(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }
}
