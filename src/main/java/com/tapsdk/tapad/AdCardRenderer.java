/*
 * Builds a full-screen card ad inside the given RelativeLayout and stores the created views in the
 * AdViewHolder. render adds children in a fixed order that also sets their drawing order: a black
 * video frame pinned to the top, with a height derived from the screen width; a bottom panel with
 * a rounded-top gradient holding the app icon, title, description, an action row, a full-width
 * button, an optional logo and an optional media view; a full-size overlay, only when the ad has
 * Lottie overlay JSON; and last, a top-right strip of two 24dp icon buttons. getLayoutType returns
 * the viewType fixed at construction.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * 卡片样式渲染器（渲染层）。
 *
 * <p>布局说明：</p>
 * <ul>
 *   <li><b>视频</b>：高度为宽度的 16/9，顶到屏幕最上沿。</li>
 *   <li><b>底部信息区</b>：渐变背景，包含 App 图标、App 名、广告语和操作按钮，右上角放 logo。</li>
 *   <li><b>操作按钮</b>：全宽显示。</li>
 *   <li><b>右上角</b>：两个 24dp 的按钮容器横排。</li>
 * </ul>
 */
public final class AdCardRenderer implements AdViewRenderer {
    /**
     * Layout type id fixed at construction and returned unchanged by getLayoutType.
     */
    public final int viewType;

    public AdCardRenderer(int viewType) {
        this.viewType = viewType;
        IntArrayHelper.requireNonZero(viewType);
    }

    @Override
    public final int getLayoutType() {
        return viewType;
    }

    @Override
    public final void render(Context context, RelativeLayout container, AdViewHolder holder, AdInfo adInfo) {
        // The black container background fills any area that the video frame and bottom panel
        // leave uncovered.
        container.setBackgroundColor(Color.BLACK);

        // 1) 视频容器，黑色背景
        holder.videoContainer = new FrameLayout(context);
        holder.videoContainer.setBackgroundColor(Color.BLACK);

        // 2) 初始化视频容器
        AdViewUtils.setupVideo(context, holder.videoContainer, holder);

        // 视频高度 = 宽度 × 16/9
        int videoHeight = Math.round(DensityUtils.screenWidth * 16f / 9f);
        // -1 is MATCH_PARENT, so the video spans the full width, and the height is the computed
        // value; for example, a screen width of 1080 gives Math.round(1080 × 16 / 9) = 1920.
        RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(-1, videoHeight);
        // Rule 10 is RelativeLayout.ALIGN_PARENT_TOP.
        videoLp.addRule(10);
        // 视频顶到屏幕最上沿
        container.addView(holder.videoContainer, videoLp);

        // 3) 底部信息区，容纳内容区和 mediaView
        LinearLayout bottomFrame = new LinearLayout(context);
        bottomFrame.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bottomBackground = new GradientDrawable();
        bottomBackground.setShape(GradientDrawable.RECTANGLE);
        bottomBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // The vertical gradient runs from a partly transparent dark gray at the top to an opaque
        // dark color at the bottom, so whatever is drawn behind shows faintly through the panel's
        // upper part.
        bottomBackground.setColors(new int[]{0xE61D1D1D, 0xFF18191B});
        // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two top corners are rounded by 12dp and the bottom edge stays
        // square.
        bottomBackground.setCornerRadii(new float[]{
                DensityUtils.dpToPx(12f), DensityUtils.dpToPx(12f),
                DensityUtils.dpToPx(12f), DensityUtils.dpToPx(12f),
                0f, 0f, 0f, 0f
        });
        bottomFrame.setBackground(bottomBackground);

        // 3.1) logo 放在底部区域的右上角
        FrameLayout bottomContentFrame = new FrameLayout(context);

        // 4) App 名 + 广告语 + 按钮
        LinearLayout bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);
        // The 24dp bottom padding, against 16dp on the other sides, leaves extra space below the
        // full-width button.
        bottomContainer.setPadding(
                DensityUtils.dpToPx(16f),
                DensityUtils.dpToPx(16f),
                DensityUtils.dpToPx(16f),
                DensityUtils.dpToPx(24f)
        );

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.START);

        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);

        // App 图标 72dp
        holder.secondAppIconView = AdViewUtils.createAppIcon(context, 72);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(72f), DensityUtils.dpToPx(72f));
        iconLp.rightMargin = DensityUtils.dpToPx(12f);
        infoRow.addView(holder.secondAppIconView, iconLp);
        // Both holder fields point to the same 72dp icon view, so code that reads either one
        // reaches the view placed in this row.
        holder.appIconView = holder.secondAppIconView;

        LinearLayout textCol = new LinearLayout(context);
        textCol.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the text column take all the row width left after the 72dp
        // icon and its 12dp margin.
        infoRow.addView(textCol, new LinearLayout.LayoutParams(0, -2, 1));

        holder.titleText = new TextView(context);
        holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        holder.titleText.setTextColor(Color.WHITE);
        holder.titleText.setTypeface(null, Typeface.BOLD);
        holder.titleText.setGravity(Gravity.START);
        // The title and the description are each cut to one line with a trailing ellipsis, so long
        // text cannot make the row taller.
        holder.titleText.setMaxLines(1);
        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        textCol.addView(holder.titleText, new LinearLayout.LayoutParams(-1, -2));

        holder.descriptionText = new TextView(context);
        holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        holder.descriptionText.setTextColor(0xB3FFFFFF);
        holder.descriptionText.setGravity(Gravity.START);
        holder.descriptionText.setMaxLines(1);
        holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-1, -2);
        descLp.topMargin = DensityUtils.dpToPx(4f);
        textCol.addView(holder.descriptionText, descLp);

        holder.actionLayout = new LinearLayout(context);
        holder.actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        holder.actionLayout.setGravity(Gravity.START);
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(-2, -2);
        actionLp.topMargin = DensityUtils.dpToPx(8f);
        // The action row is created empty, wraps its content and sits under the two text lines
        // inside the text column.
        textCol.addView(holder.actionLayout, actionLp);
        contentLayout.addView(infoRow, new LinearLayout.LayoutParams(-1, -2));

        View actionBtn = AdViewUtils.createActionButton(context, holder);
        // The button spans the full content width at a fixed 40dp height, 14dp below the icon row.
        LinearLayout.LayoutParams actionBtnLp = new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(40f));
        actionBtnLp.topMargin = DensityUtils.dpToPx(14f);
        contentLayout.addView(actionBtn, actionBtnLp);
        // The tag lets this button be found with findViewWithTag.
        actionBtn.setTag("actionButtonContainer");

        bottomContainer.addView(contentLayout, new LinearLayout.LayoutParams(-1, -2));
        // bottomContainer is added to the frame first, so the logo added afterwards draws on top
        // of it.
        bottomContentFrame.addView(bottomContainer, new FrameLayout.LayoutParams(-1, -2));

        LogoViewFactory.LogoStyle logoStyle = new LogoViewFactory.LogoStyle();
        logoStyle.backgroundColor = Color.TRANSPARENT;
        logoStyle.showBackground = false;
        LinearLayout logoImageRow = LogoViewFactory.createLogoLayout(context, adInfo, logoStyle);
        // createLogoLayout can return null; the logo is then simply left out and the rest of the
        // panel is unchanged.
        if (logoImageRow != null) {
            FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(-2, -2);
            // END|TOP with 4dp margins pins the logo to the panel's upper-right corner, inside the
            // 16dp padding area of bottomContainer.
            logoLp.gravity = Gravity.END | Gravity.TOP;
            logoLp.topMargin = DensityUtils.dpToPx(4f);
            logoLp.rightMargin = DensityUtils.dpToPx(4f);
            bottomContentFrame.addView(logoImageRow, logoLp);
        }
        // parentContainer and, further down, appInfoLayout both refer to bottomContainer, not to
        // the outer gradient panel.
        holder.parentContainer = bottomContainer;

        bottomFrame.addView(bottomContentFrame, new LinearLayout.LayoutParams(-1, -2));

        // mediaView 如果需要被渲染 也放进同一个底部区
        if (AdActionHelper.shouldShowMedia(adInfo)) {
            AdMediaView.AdMediaOptions options = new AdMediaView.AdMediaOptions();
            // The media view is built with autoPlay turned off.
            options.autoPlay = false;
            holder.adModel = new AdMediaView(context, options, adInfo);
            // A transparent root keeps the panel gradient visible behind the media view, which is
            // stacked below the content frame in the vertical panel.
            holder.adModel.rootView.setBackgroundColor(Color.TRANSPARENT);
            bottomFrame.addView(holder.adModel.rootView, new LinearLayout.LayoutParams(-1, -2));
        }

        RelativeLayout.LayoutParams bottomFrameLp = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 12 is ALIGN_PARENT_BOTTOM, and the panel wraps its content height; because it is
        // added after the video, it draws over the video wherever the two overlap.
        bottomFrameLp.addRule(12);
        container.addView(bottomFrame, bottomFrameLp);
        holder.appInfoLayout = bottomContainer;

        // 有 Lottie 覆盖层时添加铺满的容器
        if (adInfo.getLottieOverlayJson() != null) {
            // The full-size overlay is added after the video and the panel, so it covers both. It
            // is added before the top-right strip, so the buttons stay above it.
            holder.skipContainer = new FrameLayout(context);
            container.addView(holder.skipContainer, new RelativeLayout.LayoutParams(-1, -1));
        }

        // 右上角横排按钮容器
        LinearLayout topSurfaceLayout = new LinearLayout(context);
        topSurfaceLayout.setOrientation(LinearLayout.HORIZONTAL);
        topSurfaceLayout.setGravity(Gravity.CENTER_VERTICAL);

        holder.endCardContainer = AdViewUtils.createIconContainer(context);
        holder.endCardImage = new ImageView(context);

        // The icon bound here by bindToggleIcon sits in endCardContainer. The view itself is also
        // kept in holder.endCardImage.
        AdViewUtils.bindToggleIcon(holder.endCardContainer, holder.endCardImage);

        holder.appInfoContainer = AdViewUtils.createIconContainer(context);
        // This second icon view is kept only locally; its container stays reachable through
        // holder.appInfoContainer.
        ImageView topAppIconView = new ImageView(context);
        AdViewUtils.bindCloseIcon(holder.appInfoContainer, topAppIconView);

        LinearLayout.LayoutParams endCardParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24f), DensityUtils.dpToPx(24f), 0);
        topSurfaceLayout.addView(holder.endCardContainer, endCardParams);

        LinearLayout.LayoutParams appInfoParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(24f), DensityUtils.dpToPx(24f), 0);
        appInfoParams.leftMargin = DensityUtils.dpToPx(8f);
        topSurfaceLayout.addView(holder.appInfoContainer, appInfoParams);

        RelativeLayout.LayoutParams topSurfaceParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 10 and 11 (ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT) with 16dp margins pin the
        // strip to the top-right corner. It is added last, so it draws above every other child.
        topSurfaceParams.addRule(10);
        topSurfaceParams.addRule(11);
        topSurfaceParams.topMargin = DensityUtils.dpToPx(16f);
        topSurfaceParams.rightMargin = DensityUtils.dpToPx(16f);
        container.addView(topSurfaceLayout, topSurfaceParams);
    }
}
