/*
 * Static builders for the shared pieces of ad cards. They create views, style them in code and
 * store the views that later code updates (video surface, cover, pause controls, action label) in
 * the given AdViewHolder. setupVideo fills an existing container, the create methods return new
 * views for the caller to place, and the bind methods put a 16dp icon into a container made by
 * createIconContainer.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.ui.views.AppIconView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.internal.ui.views.video.PauseBubbleView;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;

/**
 * The parts the card renderers (AdCardRenderer, AdCardLayoutRenderer, AdLayoutBuilder) build
 * alike: the video area, the app icon, the action button and the two small buttons at the top.
 */
public final class AdViewUtils {

    /**
     * Fills the video container: the surface the video plays on, the cover over it until
     * playback, and the paused button with its bubble, both hidden.
     */
    public static void setupVideo(Context context, FrameLayout container, AdViewHolder holder) {
        // Added in drawing order: the surface at the bottom, then the cover, the bubble and,
        // topmost, the paused-button layout, so later views sit over earlier ones.
        holder.videoSurface = new VideoSurfaceView(context);
        container.addView(holder.videoSurface, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        holder.coverImage = new ImageView(context);
        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 by -1 fills the container, hiding the surface behind it.
        container.addView(holder.coverImage, new FrameLayout.LayoutParams(-1, -1));
        holder.pauseBubble = new PauseBubbleView(context);
        holder.pauseBubble.setVisibility(View.GONE);
        // -2 wraps the content; the bubble sits centred at the container's bottom edge.
        container.addView(holder.pauseBubble, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        holder.pausedButtonLayout = new ControlPausedButtonFrameLayout(context);
        // Links the existing bubble to the paused-button layout, so the bubble must be created
        // first.
        holder.pausedButtonLayout.setBubbleView(holder.pauseBubble);
        container.addView(holder.pausedButtonLayout, new FrameLayout.LayoutParams(-1, -1));
    }

    /** The app's icon with corners a sixth of its side (sizeDp), 12dp for a 72dp icon. */
    public static AppIconView createAppIcon(Context context, int sizeDp) {
        AppIconView icon = new AppIconView(context, null);
        // Integer division: 72 gives 12, while 40 gives 6 rather than 6.67.
        icon.setCornerRadius(sizeDp / 6);
        return icon;
    }

    /** The green action button; its label is the holder's actionText. */
    public static LinearLayout createActionButton(Context context, AdViewHolder holder) {
        LinearLayout button = new LinearLayout(context);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        // Opaque green with 20dp corners, so a 40dp-tall button has fully rounded ends.
        background.setColor(0xFF2BB673);
        background.setCornerRadius(DensityUtils.dpToPx(20f));
        button.setBackground(background);
        // Stored in the holder so the label can be set after the button is built.
        holder.actionText = new TextView(context);
        holder.actionText.setTextColor(Color.WHITE);
        // The text size is in sp, the TextView default unit.
        holder.actionText.setTextSize(15);
        holder.actionText.setGravity(Gravity.CENTER);
        button.addView(holder.actionText, new LinearLayout.LayoutParams(-2, -2));
        return button;
    }

    /** A round, dark container for one of the small buttons at the top. */
    public static FrameLayout createIconContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // Black at alpha 0x66, about 40% opaque, so content shows through.
        background.setColor(0x66000000);
        container.setBackground(background);
        return container;
    }

    /** The sound toggle's icon, muted at first. */
    public static void bindToggleIcon(FrameLayout container, ImageView image) {
        image.setImageResource(R.drawable.tapad_ic_sound_off);
        addIcon(container, image);
    }

    public static void bindCloseIcon(FrameLayout container, ImageView image) {
        image.setImageResource(R.drawable.tapad_dirichlet_ic_close);
        addIcon(container, image);
    }

    private static void addIcon(FrameLayout container, ImageView image) {
        // Every icon is a 16dp square centred in its container, whatever the container's size.
        int size = DensityUtils.dpToPx(16f);
        container.addView(image, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }
}
