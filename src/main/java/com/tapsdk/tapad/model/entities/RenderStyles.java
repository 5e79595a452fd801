/*
 * Copies the three rendering ints out of a parsed TapAdResp.RenderStyles into final fields, so
 * later code reads plain values instead of calling the message getters.
 */
package com.tapsdk.tapad.model.entities;

/**
 * How an ad is laid out: orientation 1 is landscape, direction 1 a vertical banner, renderType
 * picks the splash and interstitial style.
 */
public class RenderStyles {
    public final int orientation;
    public final int direction;
    public final int renderType;

    public RenderStyles(TapAdResp.RenderStyles styles) {
        this.orientation = styles.getOrientation();
        this.direction = styles.getDirection();
        this.renderType = styles.getRenderType();
    }
}
