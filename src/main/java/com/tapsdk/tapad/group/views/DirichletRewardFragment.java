/*
 * Builds the reward page's media area and info card in code and fills them from a DirichletAdInfo
 * set through init. init must run before the view is created for the texts to appear. onCreateView
 * places a weighted media frame above a white card, then refills the creative and interaction view
 * lists that the network registers for clicks and download control. The host then pushes the media
 * view, the cover image, video removal and download-state callbacks; each updates views only once
 * they exist.
 */
package com.tapsdk.tapad.group.views;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.group.config.DirichletAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the reward page a network's feed ad is shown in: the media (video or image), title,
 * description, the action button that follows the app download, and the compliance line. The
 * network counts clicks on the creative views.
 */
public class DirichletRewardFragment extends Fragment {

    /**
     * Never null, because init maps a null id to the empty string.
     */
    private String trackId = "";
    private DirichletAdInfo adInfo;
    private FrameLayout mediaContainer;
    private ImageView backImageView;
    private TextView actionButton;
    private final List<View> creativeViews = new ArrayList<>();
    private final List<View> interactionIcons = new ArrayList<>();

    public void init(String trackId, DirichletAdInfo adInfo) {
        this.trackId = trackId == null ? "" : trackId;
        this.adInfo = adInfo;
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        mediaContainer = new FrameLayout(inflater.getContext());
        backImageView = new ImageView(inflater.getContext());
        backImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaContainer.addView(backImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the media frame take all the height that the card below
        // leaves.
        root.addView(mediaContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels, truncated. At density 3 this is 48 px, so the icon is 144 px square and
        // the logo 96 by 48 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(inflater.getContext());
        TextView title = new TextView(inflater.getContext());
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        TextView description = new TextView(inflater.getContext());
        description.setTextColor(Color.DKGRAY);
        actionButton = new TextView(inflater.getContext());
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundColor(Color.rgb(0, 120, 215));
        actionButton.setPadding(pad, pad / 2, pad, pad / 2);
        TextView compliance = new TextView(inflater.getContext());
        compliance.setTextColor(Color.GRAY);
        compliance.setTextSize(10);
        ImageView logo = new ImageView(inflater.getContext());
        card.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        card.addView(title);
        card.addView(description);
        card.addView(actionButton);
        card.addView(compliance);
        card.addView(logo, new LinearLayout.LayoutParams(pad * 2, pad));
        root.addView(card);

        // Without adInfo, the card stays blank and the action button has no text.
        if (adInfo != null) {
            title.setText(adInfo.getTitle());
            description.setText(adInfo.getDescription());
            // App ads get the download label and a compliance line of developer name and app
            // version joined by a bar. Other ads get the details label and no compliance text.
            actionButton.setText(adInfo.isAppAd() ? "立即下载" : "查看详情");
            if (adInfo.isAppAd()) {
                compliance.setText(adInfo.getDeveloperName() + " | " + adInfo.getAppVersion());
            }
            if (adInfo.getAdIconUrl() != null && !adInfo.getAdIconUrl().isEmpty()) {
                Glide.with(icon).load(adInfo.getAdIconUrl()).into(icon);
            }
            byte[] logoBytes = adInfo.getAdLogoBitmap();
            if (logoBytes != null && logoBytes.length > 0) {
                // decodeByteArray yields null for bytes it cannot decode, which leaves the logo
                // empty.
                logo.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
            }
        }
        // Cleared first because onCreateView runs again when the view is recreated, which would
        // otherwise duplicate entries. The action button is in both lists, so it counts as a click
        // and also controls the download.
        creativeViews.clear();
        creativeViews.add(mediaContainer);
        creativeViews.add(actionButton);
        interactionIcons.clear();
        interactionIcons.add(actionButton);
        return root;
    }

    /** The views a click on which counts for the ad. */
    public List<View> getCreativeViews() {
        return creativeViews;
    }

    /** The views that pause or resume the app download. */
    public List<View> getInteractionIcons() {
        return interactionIcons;
    }

    public void setMediaView(View mediaView) {
        // Ignored before onCreateView, since the media frame does not exist yet.
        if (mediaContainer == null || mediaView == null) {
            return;
        }
        if (mediaView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
        // Added after the cover image, so the FrameLayout draws it on top.
        mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackImageView(String url) {
        if (backImageView != null && url != null && !url.isEmpty()) {
            Glide.with(backImageView).load(url).into(backImageView);
        }
    }

    /** Drops the video once it has played, leaving the cover image. */
    public void removeVideo() {
        if (mediaContainer != null) {
            // Walks backwards so that removing a child does not shift the indexes still to visit.
            // Every child except the cover image is removed.
            for (int i = mediaContainer.getChildCount() - 1; i >= 0; i--) {
                if (mediaContainer.getChildAt(i) != backImageView) {
                    mediaContainer.removeViewAt(i);
                }
            }
        }
    }

    public void onShown() {
    }

    public void onClick() {
    }

    public void onDownloadStart() {
        // The download callbacks only rewrite the action button's text. Progress shows the number
        // given followed by a percent sign; for example, 42 shows as 42%.
        setAction("下载中 0%");
    }

    public void onProgress(int progress) {
        setAction("下载中 " + progress + "%");
    }

    public void onDownloadPause() {
        setAction("继续下载");
    }

    public void onDownloadComplete() {
        setAction("立即安装");
    }

    public void onInstalled() {
        setAction("立即打开");
    }

    private void setAction(String text) {
        // Guards against callbacks that arrive before onCreateView has built the button.
        if (actionButton != null) {
            actionButton.setText(text);
        }
    }

}
