/*
 * Copies the ad mark's image, text and showType from a TapAdResp.LogoInfo message; image stays
 * null when the message has none.
 */
package com.tapsdk.tapad.model.entities;

/**
 * The "AD" mark of an ad: an image or a short text; showType 1 hides it.
 */
public class LogoInfo {
    public final ImageInfo image;
    public final String text;
    public final int showType;

    public LogoInfo(TapAdResp.LogoInfo logo) {
        this.image = logo.hasImage() ? new ImageInfo(logo.getImage()) : null;
        this.text = logo.getText();
        this.showType = logo.getShowType();
    }
}
