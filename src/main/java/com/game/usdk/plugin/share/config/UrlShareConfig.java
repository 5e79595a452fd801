/*
 * Link share content: URL, title, description and an optional thumbnail Bitmap, with all strings
 * starting empty. thumbUrl is stored and appears in toString, but no getter returns it.
 */
package com.game.usdk.plugin.share.config;

import android.graphics.Bitmap;

/**
 * 链接分享
 */
public class UrlShareConfig extends BaseShareConfig {
    private String shareUrl = "";
    private String thumbUrl = "";
    private String title = "";
    private String desc = "";
    private Bitmap thumbBmp;

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setThumbBmp(Bitmap thumbBmp) {
        this.thumbBmp = thumbBmp;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Bitmap getThumbBmp() {
        return thumbBmp;
    }

    @Override
    public String getShareText() {
        // Text-based shares put title, description and URL on separate lines, e.g. "T\nD\nU".
        return title + "\n" + desc + "\n" + shareUrl;
    }

    @Override
    public String toString() {
        // Shows only whether a thumbnail Bitmap is set.
        return "UrlShareConfig{shareUrl='" + shareUrl + "', thumbUrl='" + thumbUrl + "', title='" + title
                + "', desc='" + desc + "', thumbBmp=" + (thumbBmp != null) + "}";
    }
}
