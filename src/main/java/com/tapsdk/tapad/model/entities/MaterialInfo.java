/*
 * Converts a TapAdResp.MaterialInfo message into immutable fields, turning each repeated image,
 * video and HTML entry into its entity object in the response's order. Any of the three lists may
 * be empty. The constructor only adds to them, so their final references always point at the lists
 * created here.
 */
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ad shows: title, description and its images, videos or HTML pages. materialType is a
 * MaterialType number.
 */
public class MaterialInfo {
    public final String title;
    public final String description;
    public final List<ImageInfo> images = new ArrayList<>();
    public final int imageMode;
    public final int materialType;
    public final List<VideoInfo> videos = new ArrayList<>();
    public final List<HtmlInfo> htmls = new ArrayList<>();

    public MaterialInfo(TapAdResp.MaterialInfo material) {
        this.title = material.getTitle();
        this.description = material.getDescription();
        for (TapAdResp.ImageInfo image : material.getImagesList()) {
            images.add(new ImageInfo(image));
        }
        this.imageMode = material.getImageMode();
        // Kept as a plain int rather than an enum object, so any number the response sends is
        // preserved for the MaterialType comparison done by readers.
        this.materialType = material.getMaterialTypeValue();
        for (TapAdResp.VideoInfo video : material.getVideosList()) {
            videos.add(new VideoInfo(video));
        }
        for (TapAdResp.HtmlInfo html : material.getHtmlsList()) {
            htmls.add(new HtmlInfo(html));
        }
    }
}
