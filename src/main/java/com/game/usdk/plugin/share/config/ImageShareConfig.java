/*
 * Image share content: an image URL and description, plus an optional Bitmap that WxShareScene
 * uses in place of the URL when it is set. The strings start empty, so getShareText does not
 * produce "null" unless a setter is passed null.
 */
package com.game.usdk.plugin.share.config;

import android.graphics.Bitmap;

/**
 * 图片分享：网络图片地址或本地 Bitmap
 */
public class ImageShareConfig extends BaseShareConfig {
    private String imageUrl = "";
    private String imageDesc = "";
    private Bitmap bitmap;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String getShareText() {
        // For example, desc "hi" and url "u" give "hi u"; with both empty the text is a single
        // space.
        return imageDesc + " " + imageUrl;
    }

    @Override
    public String toString() {
        // Shows only whether a bitmap is set, not the bitmap itself.
        return "ImageShareConfig{imageUrl='" + imageUrl + "', imageDesc='" + imageDesc + "', bitmap=" + (bitmap != null) + "}";
    }
}
