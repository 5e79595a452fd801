/*
 * Inflated from a template, it caches its child views in onFinishInflate. bindAd then fills them
 * from the ad, loading the first picture or the icon through Glide. For video ads it also binds
 * the video view and registers it with the ad. registerClickViews and setVolumeImageVisible act on
 * that bound state, so bindAd must come first.
 */
package com.tapsdk.tapad.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.ExpressRenderListener;
import com.tapsdk.tapad.FeedAdImpl;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.List;

/**
 * A feed ad rendered by the SDK (the tapad_feed_ad_view_* templates): title, description, the
 * picture or the video, and, as the template has them, the score and the download button with
 * its progress. Its click views are registered with the ad, which reports clicks and exposure.
 */
public class TapFeedAdView extends LinearLayout {
    public FeedAdImpl feedAd;
    public TextView titleView;
    public TextView descView;
    public TextView scoreView;
    public ImageView imageView;
    public FeedAdVideoView videoView;
    public TextView btnInteraction;
    public ProgressBar progressBar;

    public TapFeedAdView(Context context) {
        super(context);
    }

    public TapFeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups return null for views a template lacks. Score, button and progress bar are
        // checked for null later. Title, description and image are used unchecked, so every
        // template needs them. The video view is needed wherever ads with image mode 2 are bound.
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_content);
        scoreView = findViewById(R.id.tv_sub_content);
        imageView = findViewById(R.id.coverImageView);
        videoView = findViewById(R.id.tapad_feedAdVideoContainerView);
        btnInteraction = findViewById(R.id.tapad_feed_interaction_button);
        progressBar = findViewById(R.id.pb_progress);
    }

    public final void bindAd(FeedAdImpl feedAd, FeedOption feedOption, ExpressRenderListener renderListener,
                             TapFeedAd.VideoAdListener videoAdListener) {
        // Kept so registerClickViews can reach the ad later.
        this.feedAd = feedAd;
        titleView.setText(feedAd.getTitle());
        descView.setText(feedAd.getDescription());
        if (scoreView != null) {
            // One decimal place: a score of 4.56 shows as "4.6 分".
            scoreView.setText(String.format("%.1f 分", feedAd.getScore()));
        }
        List<ImageInfo> images = feedAd.getImageInfoList();
        // The first image wins if it has a URL; otherwise the icon is loaded. With neither, the
        // image view keeps what it had.
        if (images != null && !images.isEmpty() && !TextUtils.isEmpty(images.get(0).imageUrl)) {
            Glide.with(getContext()).load(images.get(0).imageUrl).into(imageView);
        } else if (!TextUtils.isEmpty(feedAd.getIconUrl())) {
            Glide.with(getContext()).load(feedAd.getIconUrl()).into(imageView);
        }
        // Image mode 2 is a video ad: the video takes the picture's place.
        if (feedAd.getImageMode() == 2) {
            videoView.setVisibility(VISIBLE);
            // The loader's shared VolumeState object is assigned, not copied, so every video of
            // that loader holds the same object.
            videoView.volumeState = feedAd.volumeState;
            videoView.setVideoAdListener(videoAdListener);
            videoView.bindAd(feedAd);
            // The ad records this view-to-video pairing in its videoViews map, keyed by this view.
            feedAd.videoViews.put(this, videoView);
        }
        if (btnInteraction != null) {
            // Interaction type 1 gets the download label; every other type gets the open label.
            btnInteraction.setText(feedAd.getInteractionType() == 1
                    ? getContext().getString(R.string.tapad_banner_download)
                    : getContext().getString(R.string.tapad_banner_open));
        }
        if (progressBar != null) {
            // The bar is reset to 0 on each bind, so a rebind starts from an empty bar.
            progressBar.setProgress(0);
        }
    }

    public final ImageView getAdImageView() {
        return imageView;
    }

    public final FeedAdVideoView getAdVideoView() {
        return videoView;
    }

    public final TextView getBtnInteraction() {
        return btnInteraction;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Registers this view with the ad; a tap on a click view clicks the ad.
     */
    public final void registerClickViews(List<View> clickViews) {
        // feedAd must be bound first, since it is null before bindAd. This view is passed as the
        // container, and the null arguments pass no other views.
        feedAd.registerViewForInteraction(this, null, clickViews, null, null, null, null);
    }

    public final void setVolumeImageVisible(int visibility) {
        if (videoView != null) {
            // Only VISIBLE shows the volume icon; INVISIBLE and GONE both hide it. A template
            // without a video view ignores the call.
            videoView.setVolumeVisible(visibility == VISIBLE);
        }
    }
}
