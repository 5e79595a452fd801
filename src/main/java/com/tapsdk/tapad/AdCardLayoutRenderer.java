/*
 * Builds the card-style ad layout inside the given RelativeLayout and stores the created views in
 * the AdViewHolder so they can be bound later. The views stack in the order they are added. A
 * full-screen dim overlay comes first, then the media view pinned to the bottom, then a centred
 * 400dp frame. That frame holds a white card with a 180x319dp video box on the left and a right
 * column with an icon, title, description, action row and button. Two small icon buttons sit over
 * the card's top-end corner. A full-size container covers the card only when the ad carries Lottie
 * overlay JSON.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Card广告布局渲染器
 * 视频与应用信息并排显示在居中的白色卡片中，底部为广告信息栏
 */
public final class AdCardLayoutRenderer implements AdViewRenderer {

    @Override
    public void render(Context context, RelativeLayout parentContainer, AdViewHolder holder, AdInfo adInfo) {
        // Added first so it is drawn beneath every later child and dims the whole container.
        final View backgroundOverlay = new View(context);
        backgroundOverlay.setBackgroundColor(0xB3000000); // 黑色半透明背景 70%
        parentContainer.addView(backgroundOverlay, ViewUtils.createMatchParentLayoutParams());
        
        AdMediaView mediaView = AdActionHelper.shouldShowMedia(adInfo) ? 
            new AdMediaView(context, new AdMediaView.AdMediaOptions(), adInfo) :
            AdMediaView.create(context, adInfo);
        holder.adModel = mediaView;
        // The media view gets a generated id before the centre layout is added, because that
        // layout is placed above it with RelativeLayout.ABOVE using this id.
        int mediaId = View.generateViewId();
        mediaView.rootView.setId(mediaId);
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom edge at its own height; the centre frame fills whatever space is
        // left above it.
        mediaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentContainer.addView(mediaView.rootView, mediaParams);
        FrameLayout centerLayout = new FrameLayout(context);
        centerLayout.setId(View.generateViewId());
        // contentLayout is the fixed-width frame that layers the card, the optional overlay
        // container and the corner icons, and it is what holder.parentContainer ends up pointing
        // to.
        ViewGroup contentLayout = new FrameLayout(context);
        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setShape(GradientDrawable.RECTANGLE);
        cardBackground.setColor(0xFFFFFFFF); // 卡片底色为纯白
        cardBackground.setCornerRadius(DensityUtils.dpToPx(8));
        // The stroke is white at a very low alpha on a white fill, so it hardly shows against the
        // card itself.
        cardBackground.setStroke(DensityUtils.dpToPx(1), 0x0DFFFFFF); // 边框色 0D FF FF FF
        cardLayout.setBackground(cardBackground);
        // An 8dp inset on all sides; with the 180dp video and the 8dp column margin inside a 400dp
        // card, the right column gets 400 − 16 − 180 − 8 = 196dp.
        cardLayout.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8));
        holder.videoContainer = new FrameLayout(context);
        GradientDrawable videoBackground = new GradientDrawable();
        videoBackground.setShape(GradientDrawable.RECTANGLE);
        videoBackground.setColor(0xFF000000);
        videoBackground.setCornerRadius(DensityUtils.dpToPx(5));
        holder.videoContainer.setBackground(videoBackground);
        (new CornerRadiusReset(DensityUtils.dpToPx(5), false)).apply(holder.videoContainer);
        // Called after the container's background is set and before the container is added to the
        // card.
        AdViewUtils.setupVideo(context, holder.videoContainer, holder);
        // Fixed size; with the 8dp padding the card is at least 319 + 16 = 335dp tall.
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(180),
                DensityUtils.dpToPx(319));
        cardLayout.addView(holder.videoContainer, videoParams);
        LinearLayout rightInfoLayout = new LinearLayout(context);
        rightInfoLayout.setOrientation(LinearLayout.VERTICAL);
        rightInfoLayout.setGravity(Gravity.CENTER);
        holder.secondAppIconView = AdViewUtils.createAppIcon(context, 48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(48),
                DensityUtils.dpToPx(48));
        iconParams.bottomMargin = DensityUtils.dpToPx(10);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        rightInfoLayout.addView(holder.secondAppIconView, iconParams);
        // Both holder icon fields refer to this single view, so binding either one updates the
        // same icon.
        holder.appIconView = holder.secondAppIconView;
        holder.titleText = new TextView(context);
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.titleText.setTextColor(0xFF333333);
        holder.titleText.setTypeface(null, Typeface.BOLD);
        // Title and description are each limited to one line and cut with an ellipsis at the end,
        // so long text cannot make the column taller.
        holder.titleText.setMaxLines(1);
        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        holder.titleText.setGravity(Gravity.CENTER);
        holder.descriptionText = new TextView(context);
        holder.descriptionText.setTextColor(0xFF999999);
        holder.descriptionText.setMaxLines(1);
        holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.descriptionText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = DensityUtils.dpToPx(6);
        rightInfoLayout.addView(holder.titleText, titleParams);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.bottomMargin = DensityUtils.dpToPx(6);
        rightInfoLayout.addView(holder.descriptionText, descParams);
        holder.actionLayout = new LinearLayout(context);
        holder.actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        holder.actionLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        actionLayoutParams.bottomMargin = DensityUtils.dpToPx(16);
        actionLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rightInfoLayout.addView(holder.actionLayout, actionLayoutParams);
        LinearLayout actionContainer = AdViewUtils.createActionButton(context, holder);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The container's own children are discarded and only holder.actionText is re-added to
        // fill the 40dp button, so holder.actionText must already be non-null here or addView
        // throws.
        actionContainer.removeAllViews();
        actionContainer.addView(holder.actionText, txtParams);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(40));
        actionParams.gravity = Gravity.CENTER_HORIZONTAL;
        rightInfoLayout.addView(actionContainer, actionParams);
        // The tag lets the button container be found later with findViewWithTag.
        actionContainer.setTag("actionButtonContainer");
        // Zero width with weight 1 gives the column all the width left after the video and its
        // margin.
        LinearLayout.LayoutParams rightInfoParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        rightInfoParams.leftMargin = DensityUtils.dpToPx(8);
        cardLayout.addView(rightInfoLayout, rightInfoParams);
        holder.appInfoLayout = rightInfoLayout;
        contentLayout.addView(cardLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The overlay container is created only for ads with Lottie overlay JSON; otherwise this
        // method leaves holder.skipContainer untouched. It is added after the card, so it covers
        // the card.
        if (adInfo.getLottieOverlayJson() != null) {
            holder.skipContainer = new FrameLayout(context);
            contentLayout.addView(holder.skipContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        LinearLayout topRightLayout = new LinearLayout(context);
        topRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        topRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The two 24dp icon containers sit in a row 8dp apart and are added last to contentLayout,
        // so they draw above the card and above any overlay container.
        holder.endCardContainer = AdViewUtils.createIconContainer(context);
        holder.endCardImage = new ImageView(context);
        AdViewUtils.bindToggleIcon(holder.endCardContainer, holder.endCardImage);
        holder.appInfoContainer = AdViewUtils.createIconContainer(context);
        ImageView appInfoImage = new ImageView(context);
        AdViewUtils.bindCloseIcon(holder.appInfoContainer, appInfoImage);
        LinearLayout.LayoutParams endCardParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24),
                DensityUtils.dpToPx(24));
        topRightLayout.addView(holder.endCardContainer, endCardParams);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24),
                DensityUtils.dpToPx(24));
        infoParams.leftMargin = DensityUtils.dpToPx(8);
        topRightLayout.addView(holder.appInfoContainer, infoParams);
        FrameLayout.LayoutParams topRightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        topRightParams.topMargin = DensityUtils.dpToPx(8);
        topRightParams.rightMargin = DensityUtils.dpToPx(8);
        contentLayout.addView(topRightLayout, topRightParams);
        // Points at the inner 400dp frame, not at the parentContainer argument.
        holder.parentContainer = contentLayout;
        // Fixed 400dp width centred in centerLayout; the height follows the card.
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(400),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.gravity = Gravity.CENTER;
        centerLayout.addView(contentLayout, cardLayoutParams);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Together these rules stretch centerLayout from the top of the container down to the top
        // of the media view, and the card is centred in that span.
        centerParams.addRule(RelativeLayout.ABOVE, mediaId);
        centerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentContainer.addView(centerLayout, centerParams);
    }

    @Override
    public int getLayoutType() {
        return 5;
    }
}
