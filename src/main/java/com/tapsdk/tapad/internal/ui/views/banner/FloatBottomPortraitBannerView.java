/*
 * Builds a vertical ad card in code: a full-width image, a row with the app icon beside a title
 * and description, and a full-width action button, on white with 12dp padding. bind must run
 * before the card shows content: it fills the texts, loads the first material image and the icon
 * through Glide, creates the BannerButtonLabel that supplies the button text, and makes the whole
 * card clickable. updateButtonText can be called again later to refresh that label from the same
 * BannerButtonLabel; before bind it does nothing.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.BannerButtonLabel;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The ad card at the bottom of the half-screen interstitial: image, icon, title, description
 * and the action button, whose label follows the download. A tap clicks the ad.
 */
public class FloatBottomPortraitBannerView extends LinearLayout {
    public AdInfo adInfo;
    public AdConfig binding;
    public BannerButtonLabel buttonLabel;
    public final ImageView imageView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descView;
    public final TextView actionButton;

    public FloatBottomPortraitBannerView(Context context) {
        this(context, null);
    }

    public FloatBottomPortraitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is fixed at 180dp tall and cropped to fill the width, whatever the source's
        // aspect ratio.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(180)));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        int iconSize = DensityUtils.dpToPx(44);
        row.addView(iconView, new LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = NewRewardLandscapeBannerView.label(context, 15, 0xFF212121);
        descView = NewRewardLandscapeBannerView.label(context, 12, 0xFF757575);
        texts.addView(titleView);
        texts.addView(descView);
        // Width 0 with weight 1 gives the text column the room the icon leaves, so a long title
        // wraps, at most two lines as label sets, instead of widening the row.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = padding;
        row.addView(texts, textParams);
        addView(row);
        actionButton = NewRewardLandscapeBannerView.label(context, 15, Color.WHITE);
        actionButton.setBackgroundColor(0xFF2BB673);
        actionButton.setGravity(Gravity.CENTER);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44));
        buttonParams.topMargin = padding;
        addView(actionButton, buttonParams);
    }

    public void bind(Activity activity, AdInfo adInfo, AdConfig binding) {
        this.adInfo = adInfo;
        this.binding = binding;
        this.buttonLabel = new BannerButtonLabel(activity, binding, adInfo);
        titleView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.title : "");
        descView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.description : "");
        // Only the first image is used; a missing material, a null list or an empty one yields a
        // null URL.
        String image = adInfo.materialInfo != null && adInfo.materialInfo.images != null && !adInfo.materialInfo.images.isEmpty()
                ? adInfo.materialInfo.images.get(0).imageUrl : null;
        Glide.with(activity).load(image).into(imageView);
        String icon = adInfo.appInfo != null && adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : null;
        // The default icon stands in while the icon loads and when the load fails.
        Glide.with(activity).load(icon).placeholder(R.drawable.tapad_app_icon_default)
                .error(R.drawable.tapad_app_icon_default).into(iconView);
        updateButtonText();
        // The listener covers the whole card, not only the button, so a tap anywhere performs the
        // ad action with click source 0.
        setOnClickListener(v -> AdActionHelper.performAction(activity, adInfo, binding, 0, true, false, null));
    }

    public void updateButtonText() {
        // The label is null until bind creates it, so a call before bind leaves the button text
        // unchanged.
        if (buttonLabel != null) {
            actionButton.setText(buttonLabel.buttonText());
        }
    }
}
