/*
 * Builds a vertical, centred end card in code and wires it to one ad. bind fills the texts and
 * icon, shows an avatar video when the app has one, makes the card clickable and, when the ad's
 * button interaction supports shaking, creates a ShakeController and a MotionTriggerHandler that
 * dispatches to it. Clicks end in handleInteraction, which performs the ad action, reports a
 * tracking event and fires the click monitor URLs. refreshState copies the controller's download
 * progress onto the bar and button, and resume and release register and drop the sensors and the
 * avatar around the screen's visibility.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.AdResponse;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.InteractionCallback;
import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.MonitorUrlUtils;
import com.tapsdk.tapad.MotionTriggerHandler;
import com.tapsdk.tapad.RewardBannerCloseListener;
import com.tapsdk.tapad.ShakeController;
import com.tapsdk.tapad.TriggerStyleUtils;
import com.tapsdk.tapad.internal.ui.views.NewRewardTagView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The end card of a reward video: the app's icon, title, description, highlight tags and action
 * button with its download progress. A tap, or a shake when the ad has a shake trigger, clicks
 * the ad.
 */
public class NewRewardCompleteBannerView extends LinearLayout {
    public AdInfo adInfo;
    /**
     * adController and downloadController both receive the same controller in bind; the first
     * drives the click, the second supplies progress in refreshState.
     */
    public AdConfig adController;
    public InteractionCallback trackListener;
    public AdConfig downloadController;
    public ShakeController shakeController;
    public MotionTriggerHandler motionHandler;
    public AvatarSurfaceView avatarView;
    public final NewRewardTagView tagsView;
    public final ProgressBar progressBar;
    /**
     * Set from the two dispatch results in resume and cleared in handleInteraction.
     */
    public boolean triggering;
    public Activity activity;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public TextView actionButton;

    public NewRewardCompleteBannerView(Context context) {
        this(context, null);
    }

    public NewRewardCompleteBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xF2FFFFFF);
        int padding = DensityUtils.dpToPx(16);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        int iconSize = DensityUtils.dpToPx(72);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        avatarView = new AvatarSurfaceView(context);
        avatarView.setVisibility(GONE);
        // The avatar takes the same 72dp square as the icon and stays gone unless bind finds an
        // avatar video.
        addView(avatarView, new LayoutParams(iconSize, iconSize));
        titleView = NewRewardLandscapeBannerView.label(context, 17, 0xFF212121);
        descView = NewRewardLandscapeBannerView.label(context, 13, 0xFF757575);
        addView(titleView);
        addView(descView);
        tagsView = new NewRewardTagView(context);
        addView(tagsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A horizontal bar with max 100, so the controller's percentage can be set directly; it
        // starts hidden.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4)));
        actionButton = NewRewardLandscapeBannerView.label(context, 15, Color.WHITE);
        actionButton.setBackgroundColor(0xFF2BB673);
        actionButton.setGravity(Gravity.CENTER);
        addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44)));
    }

    public void bind(Activity activity, AdInfo adInfo, AdConfig controller, InteractionCallback listener) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.adController = controller;
        this.downloadController = controller;
        this.trackListener = listener;
        titleView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.title : "");
        descView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.description : "");
        // An empty or null btnName falls back to the fixed label text.
        actionButton.setText(TextUtils.isEmpty(adInfo.btnName) ? "查看详情" : adInfo.btnName);
        String icon = adInfo.appInfo != null && adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : null;
        Glide.with(activity).load(icon).placeholder(R.drawable.tapad_app_icon_default)
                .error(R.drawable.tapad_app_icon_default).into(iconView);
        if (adInfo.appInfo != null && adInfo.appInfo.avatarVideo != null) {
            avatarView.setVisibility(VISIBLE);
            avatarView.setup(activity, adInfo, null, false);
        }
        setOnClickListener(v -> handleInteraction(activity, 0));
        if (TriggerStyleUtils.isShakeSupported(adInfo.btnInteractionInfo)) {
            shakeController = ShakeController.createController(activity,
                    new RewardBannerCloseListener(this, adInfo, controller, activity), adInfo);
            // bind does not register the sensors itself; they are first registered in resume, and
            // only while the card is visible.
            motionHandler = new MotionTriggerHandler(activity, null);
            motionHandler.dispatcher = shakeController;
        }
    }

    /**
     * Shown again: the shake sensors are registered again and the avatar plays on.
     */
    public void resume() {
        if (motionHandler != null && adInfo != null && getVisibility() == VISIBLE) {
            // The single | evaluates both dispatch calls even when the first returns true, so both
            // are handed the ad; triggering is true if either returned true.
            triggering = motionHandler.dispatchSpeed(adInfo) | motionHandler.dispatchDegree(adInfo);
        }
        if (avatarView != null) {
            avatarView.resume();
        }
    }

    /**
     * Clicks the ad with the given click source and reports the interaction, with the click
     * monitors.
     */
    public void handleInteraction(Activity activity, int clickSource) {
        triggering = false;
        AdActionHelper.performAction(activity, adInfo, adController, clickSource, true, false, null);
        // Tracking is optional: with no listener only the ad action and the click monitors run.
        if (trackListener != null) {
            AdResponse.Builder builder = new AdResponse.Builder(clickSource);
            builder.url = "complete_banner";
            trackListener.trackEvent(new AdResponse(builder));
        }
        // Click monitor URLs are built for this click source and sent with the ad's header list,
        // whether or not a trackListener is set.
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(clickSource, adInfo.clickMonitorUrls), null,
                adInfo.getClickMonitorHeaderListWrapper());
    }

    /**
     * Shows the download progress of the ad's app on the button.
     */
    public void refreshState() {
        if (downloadController != null) {
            int progress = downloadController.getProgress();
            progressBar.setProgress(progress);
            // At 100 or more the button reads the install string; below that it shows the
            // percentage, so 42 gives "42%".
            actionButton.setText(progress >= 100 ? getContext().getString(R.string.tapad_banner_install) : progress + "%");
        }
    }

    public void release() {
        // shakeController exists only when bind found a shake trigger, so for other ads only the
        // avatar is released.
        if (shakeController != null) {
            shakeController.unregisterRotationVector();
            shakeController.unregisterAccelerometer();
        }
        if (avatarView != null) {
            avatarView.release();
        }
    }
}
