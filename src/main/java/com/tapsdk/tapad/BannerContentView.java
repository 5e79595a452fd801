/*
 * Builds the banner's content row in code: an icon loaded by Glide, a title and description column
 * that takes the remaining width, and an action button. A button click first asks the
 * EventListener whether interaction is allowed, then passes the click to BannerContentHandler.
 * actionButton is assigned only inside createView, so it must not be read before createView has
 * run.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The content row of a banner component: the app's icon, title, description and the action
 * button. The button clicks the ad through the handler, while the listener allows it.
 */
public final class BannerContentView {

    /**
     * Decides whether the ad can be interacted with now.
     */
    public interface EventListener {
        /**
         * Returning false makes the button ignore that click.
         */
        boolean canInteract();
    }

    public final Context context;
    public final AdInfo adInfo;
    public final BannerContentHandler handler;
    public final EventListener listener;
    /**
     * Null until createView runs, and replaced by the new button on each later call.
     */
    public TextView actionButton;

    public BannerContentView(Context context, AdInfo adInfo, BannerContentHandler handler, EventListener listener) {
        this.context = context;
        this.adInfo = adInfo;
        this.handler = handler;
        this.listener = listener;
    }

    public final View createView() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dpToPx(10);
        // The right padding is 28dp, while the other three sides use the same 10dp.
        row.setPadding(padding, padding, DensityUtils.dpToPx(28), padding);
        ImageView icon = new ImageView(context);
        int size = DensityUtils.dpToPx(44);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        // A missing appInfo or iconInfo gives a null URL, and Glide then shows the error drawable,
        // which here is the default app icon.
        String iconUrl = adInfo.appInfo != null && adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : null;
        Glide.with(context).load(iconUrl).placeholder(R.drawable.tapad_app_icon_default)
                .error(R.drawable.tapad_app_icon_default).into(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextColor(0xFF212121);
        title.setTextSize(15);
        title.setMaxLines(1);
        // Missing material info leaves the title and the description empty instead of throwing.
        title.setText(adInfo.materialInfo != null ? adInfo.materialInfo.title : "");
        TextView description = new TextView(context);
        description.setTextColor(0xFF757575);
        description.setTextSize(12);
        description.setMaxLines(2);
        description.setText(adInfo.materialInfo != null ? adInfo.materialInfo.description : "");
        texts.addView(title);
        texts.addView(description);
        // Width 0 with weight 1 lets the text column take whatever space the icon and button
        // leave, so a long title is cut rather than pushing the button off the row.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = padding;
        row.addView(texts, textParams);
        actionButton = new TextView(context);
        // A null or empty btnName falls back to the fixed default label.
        actionButton.setText(TextUtils.isEmpty(adInfo.btnName) ? "查看详情" : adInfo.btnName);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setBackgroundColor(0xFF2BB673);
        // Vertical padding is half the horizontal padding: 5dp against 10dp.
        actionButton.setPadding(padding, padding / 2, padding, padding / 2);
        actionButton.setOnClickListener(v -> {
            // A null listener means every click goes through.
            if (listener == null || listener.canInteract()) {
                handler.onActionClick(v);
            }
        });
        row.addView(actionButton);
        return row;
    }
}
