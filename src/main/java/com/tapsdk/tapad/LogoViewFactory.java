/*
 * Builds the small ad badge shown on an ad: a horizontal row with an optional rounded background,
 * an optional icon and a short text label. createLogoLayout follows the ad's LogoInfo when one
 * exists and hides the badge unless showType is 1, and createLogoImage tries the remote image URL
 * before the bundled drawable. LogoStyle supplies every size, in dp or sp, and every color.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LogoInfo;

/**
 * 根据广告的LogoInfo对象生成广告标视图
 * 如果没有LogoInfo，使用默认样式输出
 */
public final class LogoViewFactory {

    /**
     * 创建Logo区域布局
     * 如果提供了LogoInfo，则使用后端配置，否则使用默认样式
     *
     * @param context  上下文
     * @param adInfo   广告信息对象（可为null）
     * @param style    Logo样式配置
     * @return Logo布局容器，后端配置不显示时返回null
     */
    public static LinearLayout createLogoLayout(Context context, AdInfo adInfo,
                                                 LogoStyle style) {
        LogoInfo logoInfo = adInfo != null ? adInfo.logoInfo : null;
        // A null adInfo or LogoInfo falls through to the default badge; only an explicit showType
        // other than 1 suppresses it.
        if (logoInfo != null && logoInfo.showType != 1) {
            // 后端配置不显示广告标，跳过
            return null;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(
                DensityUtils.dpToPx(style.padding),
                DensityUtils.dpToPx(style.padding),
                DensityUtils.dpToPx(style.padding),
                DensityUtils.dpToPx(style.padding)
        );

        // ========== 背景 ==========
        if (style.showBackground) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(DensityUtils.dpToPx(style.cornerRadius));
            bg.setColor(style.backgroundColor);
            layout.setBackground(bg);
        }

        // ========== Logo图标 ==========
        ImageView logoImage = createLogoImage(context, logoInfo, style);
        // With no icon available the badge shows the text alone.
        if (logoImage != null) {
            int iconSize = DensityUtils.dpToPx(style.iconSize);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    iconSize, iconSize
            );
            layout.addView(logoImage, imageParams);
        }

        // ========== Logo文字 ==========
        String logoText = "广告";
        // Server text is used only when it has 1 to 4 characters; a 6-character label, for
        // instance, falls back to the default "广告".
        if (logoInfo != null && logoInfo.text != null
                && !logoInfo.text.isEmpty() && logoInfo.text.length() < 5) {
            logoText = logoInfo.text;
        }

        TextView textView = new TextView(context);
        textView.setTextColor(style.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        textView.setText(logoText);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Only a start margin is set, giving the gap between icon and text.
        textParams.setMargins(DensityUtils.dpToPx(style.textMarginStart), 0, 0, 0);
        layout.addView(textView, textParams);

        return layout;
    }

    /**
     * 创建Logo图标ImageView，无法加载任何图标时返回null
     */
    public static ImageView createLogoImage(Context context, LogoInfo logoInfo,
                                            LogoStyle style) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        boolean loaded = false;

        // 尝试从后端图片URL加载
        if (logoInfo != null && logoInfo.image != null
                && logoInfo.image.imageUrl != null && !logoInfo.image.imageUrl.isEmpty()) {
            try {
                // Glide loads asynchronously, so loaded here means the request started without
                // throwing, not that the image arrived; the default icon is used only when
                // starting the request throws.
                Glide.with(context)
                        .load(logoInfo.image.imageUrl)
                        .into(imageView);
                loaded = true;
            } catch (Exception ignored) {
            }
        }

        // 未能加载后端图片时，使用默认Logo图标
        if (!loaded) {
            try {
                // The bundled drawable is tinted with the text color so icon and label match.
                Drawable logoDrawable = context.getResources().getDrawable(
                        R.drawable.tapad_ic_new_ad_logo);
                if (logoDrawable != null) {
                    logoDrawable.setTint(style.textColor);
                    imageView.setImageDrawable(logoDrawable);
                    loaded = true;
                }
            } catch (Exception ignored) {
            }
        }

        // tintIcon also applies the text color to a remote image, through a color filter on the
        // view.
        if (loaded && style.tintIcon) {
            imageView.setColorFilter(style.textColor);
        }

        // Returning null tells createLogoLayout to leave out the icon slot entirely.
        return loaded ? imageView : null;
    }

    /**
     * Logo样式配置
     */
    public static final class LogoStyle {
        /**
         * iconSize, padding, cornerRadius and textMarginStart are dp converted with DensityUtils,
         * textSize is sp; colors are ARGB, so 0x66000000 is black at alpha 0x66 of 0xFF, about 40
         * percent.
         */
        public int iconSize = 10;
        public int textSize = 8;
        public int padding = 6;
        public int cornerRadius = 2;
        public int textMarginStart = 2;
        public int backgroundColor = 0x66000000;
        public int textColor = 0xFFFFFFFF;
        public boolean showBackground = true;
        public boolean tintIcon = false;
    }
}
