/*
 * Builds a full-screen ad layout in code inside the given RelativeLayout, mostly in black. A 16:9
 * video area sits 195dp below the top, and an app info panel fills the space beneath it with an
 * icon, title, description, an empty action row, an action button, an optional media view and an
 * optional logo. An overlay container is added only when the ad has Lottie overlay JSON, and a
 * top-right row of two 24dp icon buttons is added last. The views that other code works with later
 * are stored on the AdViewHolder passed in; render creates them but sets no title or description
 * text.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class AdLayoutBuilder implements AdViewRenderer {
    /**
     * Layout type given at construction and returned unchanged by getLayoutType.
     */
    public final int type;

    public AdLayoutBuilder(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutType() {
        return type;
    }

    @Override
    public void render(Context context, RelativeLayout adContainer, AdViewHolder mAdViewHolder, AdInfo adInfo) {
        adContainer.setBackgroundColor(Color.BLACK);
        //创建视频贴片容器
        mAdViewHolder.videoContainer = new FrameLayout(context);
        // The ID generated next matters: the app info panel is later positioned with a BELOW rule
        // against this container's ID.
        mAdViewHolder.videoContainer.setBackgroundColor(Color.BLACK);
        //设置FrameLayout的ID
        mAdViewHolder.videoContainer.setId(View.generateViewId());
        // setupVideo gets the container before it has layout params or is attached to adContainer.
        AdViewUtils.setupVideo(context, mAdViewHolder.videoContainer, mAdViewHolder);
        //创建video的layoutParams
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Math.round(DensityUtils.screenWidth * 9f / 16f));
        // The height set just above is 16:9 of the screen width; for example, 1080px wide gives
        // round(607.5) = 608px. This margin pushes the band 195dp down from the container top.
        videoLayoutParams.topMargin = DensityUtils.dpToPx(195f);
        adContainer.addView(mAdViewHolder.videoContainer, videoLayoutParams);

        //创建应用信息容器
        FrameLayout appInfoContainer = new FrameLayout(context);
        appInfoContainer.setId(View.generateViewId());
        // GradientDrawable 纯色背景
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setShape(GradientDrawable.RECTANGLE);
        solidDrawable.setColor(Color.BLACK); // 设置为黑色
        appInfoContainer.setBackground(solidDrawable);

        //重新设置的内部布局
        LinearLayout appInfoLayout = new LinearLayout(context);
        appInfoLayout.setOrientation(LinearLayout.VERTICAL);
        appInfoLayout.setGravity(Gravity.CENTER);
        // The 58dp side padding narrows every child of the panel, including the MATCH_PARENT title
        // and button.
        appInfoLayout.setPadding(DensityUtils.dpToPx(58f), DensityUtils.dpToPx(16f), DensityUtils.dpToPx(58f), DensityUtils.dpToPx(16f));
        // Because the height is WRAP_CONTENT, CENTER gravity centres the whole column vertically
        // inside the panel.
        FrameLayout.LayoutParams appInfoParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER  // 设置整个布局居中
        );
        appInfoContainer.addView(appInfoLayout, appInfoParams);

        // 创建应用图标
        mAdViewHolder.appIconView = AdViewUtils.createAppIcon(context, 72);
        // Both holder fields point to the one icon view, so a change made through either field
        // affects the icon that is added here once.
        mAdViewHolder.secondAppIconView = mAdViewHolder.appIconView;
        int iconSize = DensityUtils.dpToPx(72f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        appInfoLayout.addView(mAdViewHolder.secondAppIconView, iconParams);

        // 创建标题文本
        mAdViewHolder.titleText = new TextView(context);
        mAdViewHolder.titleText.setTextSize(16);
        mAdViewHolder.titleText.setTextColor(Color.WHITE);
        // A null typeface with BOLD selects the bold style of the default font family.
        mAdViewHolder.titleText.setTypeface(null, Typeface.BOLD);
        mAdViewHolder.titleText.setGravity(Gravity.CENTER);
        // One line with an end ellipsis keeps long titles from pushing down the views below.
        mAdViewHolder.titleText.setMaxLines(1);
        mAdViewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = DensityUtils.dpToPx(12f);
        appInfoLayout.addView(mAdViewHolder.titleText, titleParams);

        // 创建描述文本
        mAdViewHolder.descriptionText = new TextView(context);
        mAdViewHolder.descriptionText.setTextSize(12);
        // ARGB colour: white at alpha 0xB3 (179/255, about 70%) so the description reads dimmer
        // than the title.
        mAdViewHolder.descriptionText.setTextColor(0xB3FFFFFF);
        mAdViewHolder.descriptionText.setGravity(Gravity.CENTER);
        mAdViewHolder.descriptionText.setMaxLines(1);
        mAdViewHolder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = DensityUtils.dpToPx(4f);
        appInfoLayout.addView(mAdViewHolder.descriptionText, descParams);

        // Added empty here; the holder keeps it so that other code can fill the row.
        mAdViewHolder.actionLayout = new LinearLayout(context);
        mAdViewHolder.actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        mAdViewHolder.actionLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams expArea = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        expArea.topMargin = DensityUtils.dpToPx(6f);
        appInfoLayout.addView(mAdViewHolder.actionLayout, expArea);

        //Button操作区域
        View btnLayout = AdViewUtils.createActionButton(context, mAdViewHolder);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(40f));
        btnParam.topMargin = DensityUtils.dpToPx(30f);
        appInfoLayout.addView(btnLayout, btnParam);
        // The tag lets code that holds only a parent view find the button container with
        // findViewWithTag.
        btnLayout.setTag("actionButtonContainer");

        // The media view is built only when shouldShowMedia approves the ad; otherwise adModel is
        // not assigned in this method.
        if (AdActionHelper.shouldShowMedia(adInfo)) {
            AdMediaView.AdMediaOptions adMediaOptions = new AdMediaView.AdMediaOptions();
            adMediaOptions.showBackground = false;
            adMediaOptions.darkTheme = true;
            mAdViewHolder.adModel = new AdMediaView(context, adMediaOptions, adInfo);
            // The transparent background and zero padding let the media view blend into the black
            // panel.
            mAdViewHolder.adModel.rootView.setBackgroundColor(Color.TRANSPARENT);
            mAdViewHolder.adModel.rootView.setPadding(0, 0, 0, 0);

            LinearLayout.LayoutParams mediaParam = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mediaParam.topMargin = DensityUtils.dpToPx(12f);
            appInfoLayout.addView(mAdViewHolder.adModel.rootView, mediaParam);
        }

        LogoViewFactory.LogoStyle logoStyle = new LogoViewFactory.LogoStyle();
        logoStyle.backgroundColor = Color.TRANSPARENT;
        logoStyle.showBackground = false;

        LinearLayout logoView = LogoViewFactory.createLogoLayout(context, adInfo, logoStyle);
        // createLogoLayout may return null, and then no logo is shown. The logo sits at the top end
        // of the app info area, not of adContainer.
        if (logoView != null) {
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // END together with rightMargin places the logo 20dp in from the trailing top corner.
            // It is added after appInfoLayout, so it draws above the column.
            logoParams.gravity = Gravity.TOP | Gravity.END;
            logoParams.topMargin = DensityUtils.dpToPx(20f);
            logoParams.rightMargin = DensityUtils.dpToPx(20f);
            appInfoContainer.addView(logoView, logoParams);
        }

        // 创建appInfoContainer的layoutParams
        RelativeLayout.LayoutParams appTempLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW the video plus ALIGN_PARENT_BOTTOM with a MATCH_PARENT height stretches the panel
        // from the video's bottom edge to the container's bottom edge.
        appTempLayoutLP.addRule(RelativeLayout.BELOW, mAdViewHolder.videoContainer.getId());
        appTempLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adContainer.addView(appInfoContainer, appTempLayoutLP);

        // The holder keeps the inner column as appInfoLayout and the outer panel as
        // parentContainer.
        mAdViewHolder.appInfoLayout = appInfoLayout;
        mAdViewHolder.parentContainer = appInfoContainer;

        // 创建Lottie覆盖层容器
        if (adInfo.getLottieOverlayJson() != null) {
            // Added after the panel and covering the whole container, so it draws above both the
            // video and the panel. When the ad has no overlay JSON, skipContainer is not assigned
            // here.
            mAdViewHolder.skipContainer = new FrameLayout(context);
            RelativeLayout.LayoutParams skipContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            adContainer.addView(mAdViewHolder.skipContainer, skipContainerParams);
        }

        // 创建水平布局
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL); // 针对水平布局的对齐

        // Despite its name, this holder field holds a 24dp icon container whose image is bound as
        // a toggle icon. The info panel itself is stored as parentContainer.
        mAdViewHolder.appInfoContainer = AdViewUtils.createIconContainer(context);
        mAdViewHolder.endCardImage = new ImageView(context);
        AdViewUtils.bindToggleIcon(mAdViewHolder.appInfoContainer, mAdViewHolder.endCardImage);

        mAdViewHolder.endCardContainer = AdViewUtils.createIconContainer(context);
        ImageView closeView = new ImageView(context);
        // closeView is not stored on the holder and can be reached only through endCardContainer.
        AdViewUtils.bindCloseIcon(mAdViewHolder.endCardContainer, closeView);

        // 创建 LayoutParams
        LinearLayout.LayoutParams appInfoContainerParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24f),
                DensityUtils.dpToPx(24f),
                0f  // weight = 0，大小固定
        );
        horizontalLayout.addView(mAdViewHolder.appInfoContainer, appInfoContainerParams);

        // 创建 LayoutParams
        LinearLayout.LayoutParams endCardContainerParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24f),
                DensityUtils.dpToPx(24f),
                0f  // weight = 0，大小固定
        );
        // An 8dp gap separates the two fixed 24dp icons.
        endCardContainerParams.leftMargin = DensityUtils.dpToPx(8f);
        horizontalLayout.addView(mAdViewHolder.endCardContainer, endCardContainerParams);

        RelativeLayout.LayoutParams adminLogoLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        adminLogoLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adminLogoLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adminLogoLps.topMargin = DensityUtils.dpToPx(16f);
        adminLogoLps.rightMargin = DensityUtils.dpToPx(16f);
        // This row is added last, so it draws above the overlay and the panel. It sits 16dp in
        // from the top-right corner.
        adContainer.addView(horizontalLayout, adminLogoLps);

    }
}
