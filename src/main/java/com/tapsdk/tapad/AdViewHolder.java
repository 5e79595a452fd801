/*
 * Groups the views of one ad layout into public fields: the outer container, a video area with
 * cover image and surface, pause controls, an end card with icons, texts and an action, a skip
 * area, app info, and the ad's media view. Nothing here fills the fields, so each stays null until
 * assigned.
 */
package com.tapsdk.tapad;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ui.views.AppIconView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.internal.ui.views.video.PauseBubbleView;
import com.tapsdk.tapad.internal.ui.views.video.VideoSurfaceView;

/**
 * 广告 View 持有器。
 */
public final class AdViewHolder {
    public ViewGroup parentContainer;

    public FrameLayout videoContainer;
    public ImageView coverImage;
    public VideoSurfaceView videoSurface;

    public ControlPausedButtonFrameLayout pausedButtonLayout;
    public PauseBubbleView pauseBubble;

    public FrameLayout endCardContainer;
    public ImageView endCardImage;
    public AppIconView appIconView;
    public TextView titleText;
    public TextView descriptionText;
    public AppIconView secondAppIconView;
    public LinearLayout actionLayout;
    public TextView actionText;
    public FrameLayout appInfoContainer;

    public FrameLayout skipContainer;
    public LinearLayout appInfoLayout;
    public AdMediaView adModel;
}
