/*
 * Copies one HTML material's content and expiry time from a TapAdResp.HtmlInfo message into
 * immutable fields.
 */
package com.tapsdk.tapad.model.entities;

/**
 * An HTML (playable) material: its page and its expiry in epoch seconds, -1 for none.
 */
public class HtmlInfo {
    public final String content;
    public final long expireTime;

    public HtmlInfo(TapAdResp.HtmlInfo html) {
        this.content = html.getContent();
        this.expireTime = html.getExpireTime();
    }
}
