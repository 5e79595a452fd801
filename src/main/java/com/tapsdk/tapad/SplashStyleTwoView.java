/*
 * Subclass that fills the addBody hook with a card holding the app icon and the material's title
 * and description, placed near the bottom higher than the hot zone. It names its template
 * style_two so the click binding can tell the two layouts apart.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Splash template 2: template 1 with the app's card (icon, title, description) at the top.
 */
public class SplashStyleTwoView extends SplashStyleOneView {

    public SplashStyleTwoView(Context context, AdInfo adInfo, TapSplashAd.AdInteractionListener listener) {
        super(context, adInfo, listener);
    }

    /**
     * Runs inside the superclass constructor, so it uses only adInfo and rootView, which are set
     * before the hook is called; the card lands over the picture but under the logo, skip button
     * and hot zone.
     */
    @Override
    protected void addBody(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundColor(0xE6FFFFFF);
        int padding = DensityUtils.dpToPx(12);
        card.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        int iconSize = DensityUtils.dpToPx(48);
        card.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        String iconUrl = adInfo.appInfo != null && adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : null;
        // The default icon shows while the image loads and when loading fails.
        Glide.with(context).load(iconUrl).placeholder(R.drawable.tapad_app_icon_default)
                .error(R.drawable.tapad_app_icon_default).into(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView title = new TextView(context);
        title.setTextColor(0xFF212121);
        title.setTextSize(16);
        // Empty text when materialInfo is null, so the card keeps its two-line layout.
        title.setText(adInfo.materialInfo != null ? adInfo.materialInfo.title : "");
        TextView description = new TextView(context);
        description.setTextColor(0xFF757575);
        description.setText(adInfo.materialInfo != null ? adInfo.materialInfo.description : "");
        texts.addView(title);
        texts.addView(description);
        card.addView(texts);
        // Full width minus 24 dp on each side, with its bottom edge 130 dp above the view's
        // bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        params.bottomMargin = DensityUtils.dpToPx(130);
        params.leftMargin = params.rightMargin = DensityUtils.dpToPx(24);
        rootView.addView(card, params);
    }

    @Override
    protected String splashType() {
        return "style_two";
    }
}
