/*
 * Copies a highlight tag's name out of the wire message into a final field.
 */
package com.tapsdk.tapad.model.entities;

/**
 * A highlight tag shown with an ad.
 */
public class TagDetail {
    public final String name;

    public TagDetail(TapAdResp.TagDetail tag) {
        this.name = tag.getName();
    }
}
