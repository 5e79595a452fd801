/*
 * Builds an ad card's media panel at construction: a FrameLayout padded by the margin and
 * optionally filled with a background, holding one ImageView 160dp tall that matches the parent's
 * width. The options decide the scale type, corner clipping and colours. mediaUrl picks the first
 * image, or else the first video's cover, and Glide loads it into the view. create uses default
 * options.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.VideoInfo;

/**
 * The media panel of an ad card: its picture, or for a video ad the video's cover, in a frame
 * with the options' margin, rounded corners and background.
 */
public final class AdMediaView {
    public static final ImageView.ScaleType DEFAULT_SCALE_MODE = ImageView.ScaleType.CENTER_CROP;

    public static final class AdMediaOptions {
        public boolean autoPlay = true;
        /**
         * Opaque light grey; used only when showBackground is on and darkTheme is off.
         */
        public int backgroundColor = 0xFFF5F5F5;
        public int cornerRadiusDp;
        public boolean darkTheme;
        public int marginDp;
        public ImageView.ScaleType scaleMode = DEFAULT_SCALE_MODE;
        public boolean showBackground = true;
    }

    public final Context context;
    public final AdMediaOptions options;
    public final AdInfo adInfo;
    public final FrameLayout rootView;
    public final ImageView imageView;

    public AdMediaView(Context context, AdMediaOptions options, AdInfo adInfo) {
        this.context = context;
        this.options = options;
        this.adInfo = adInfo;
        rootView = new FrameLayout(context);
        // The margin is given in dp and applied as equal padding on all four sides, so the image
        // sits inset within the background.
        int margin = DensityUtils.dpToPx(options.marginDp);
        rootView.setPadding(margin, margin, margin, margin);
        if (options.showBackground) {
            // Dark theme overrides backgroundColor with a fixed dark grey.
            rootView.setBackgroundColor(options.darkTheme ? 0xFF212121 : options.backgroundColor);
        }
        imageView = new ImageView(context);
        imageView.setScaleType(options.scaleMode);
        imageView.setAdjustViewBounds(true);
        // A zero or negative radius leaves the image with square corners and no clipping.
        if (options.cornerRadiusDp > 0) {
            final int radius = DensityUtils.dpToPx(options.cornerRadiusDp);
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Uses the view's size at the time the outline is asked for, not its size at
                    // construction.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            imageView.setClipToOutline(true);
        }
        // -1 is MATCH_PARENT: the image takes the full width at a fixed 160dp height.
        rootView.addView(imageView, new FrameLayout.LayoutParams(-1, DensityUtils.dpToPx(160)));
        String url = mediaUrl(adInfo);
        // Without a usable URL the image stays empty.
        if (url != null) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static AdMediaView create(Context context, AdInfo adInfo) {
        return new AdMediaView(context, new AdMediaOptions(), adInfo);
    }

    private static String mediaUrl(AdInfo adInfo) {
        if (adInfo == null || adInfo.materialInfo == null) {
            return null;
        }
        // Images win over videos: an ad with both shows its first image, not the video cover.
        if (adInfo.materialInfo.images != null && !adInfo.materialInfo.images.isEmpty()) {
            return ((ImageInfo) adInfo.materialInfo.images.get(0)).imageUrl;
        }
        if (adInfo.materialInfo.videos != null && !adInfo.materialInfo.videos.isEmpty()) {
            VideoInfo video = (VideoInfo) adInfo.materialInfo.videos.get(0);
            // A video without a cover gives null rather than falling back to anything else.
            return video.cover != null ? video.cover.imageUrl : null;
        }
        return null;
    }
}
