/*
 * Builds a horizontal banner in code: a 48dp icon frame that can hold an avatar video, a weighted
 * text column with title, description, shake hint and a hidden progress bar, and an action button.
 * bind adds a BannerVideoListener to the controller's callbacks, fills the views, hands taps to
 * the landscape stub activity when hosted there, and sets up shake detection when the ad supports
 * it, registering the sensors at once. apply is the shared click path, used by taps outside that
 * activity and by onShakeTriggered: it performs the action, tracks the event, fires click monitors
 * and notifies interactionListener. Progress arrives through updateProgress or
 * refreshDownloadButton.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.AdResponse;
import com.tapsdk.tapad.BannerVideoListener;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.InteractionCallback;
import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.MonitorUrlUtils;
import com.tapsdk.tapad.MotionTriggerHandler;
import com.tapsdk.tapad.RewardBannerCallback;
import com.tapsdk.tapad.ShakeController;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TriggerStyleUtils;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

/**
 * The app banner over a playing reward video: icon (or its avatar video), title, description and
 * the action button; with a shake trigger it also asks the user to shake. A tap clicks the ad
 * through the reward screen; a shake or the notification clicks it from here.
 */
public class NewRewardLandscapeBannerView extends LinearLayout {
    /**
     * Holds the ad bound in bind; inside apply the int parameter of the same name shadows it, so
     * the ad is read there as this.clickSource.
     */
    public AdInfo clickSource;
    public AdConfig adController;
    public InteractionCallback trackListener;
    public TapBannerAd.BannerInteractionListener interactionListener;
    /**
     * Set to the same controller as adController; refreshDownloadButton reads progress from it.
     */
    public AdConfig downloadManager;
    public BannerVideoListener videoListener;
    public ShakeController shakeController;
    public MotionTriggerHandler motionHandler;
    public AvatarSurfaceView avatarView;
    /** 0 shows the download progress on the avatar as a ring, 1 as a bar. */
    public int avatarMode;
    public boolean isShaking;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public TextView actionButton;
    public TextView shakeHint;
    /** The download's progress under the texts, hidden until a download shows it. */
    public ProgressBar progressBar;

    public NewRewardLandscapeBannerView(Context context) {
        this(context, null);
    }

    public NewRewardLandscapeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xF2FFFFFF);
        int padding = DensityUtils.dpToPx(10);
        setPadding(padding, padding, padding, padding);

        FrameLayout avatarFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        // -1 is MATCH_PARENT: icon and avatar both fill the frame, and the avatar, added second,
        // is drawn over the icon when visible.
        avatarFrame.addView(iconView, new FrameLayout.LayoutParams(-1, -1));
        avatarView = new AvatarSurfaceView(context);
        avatarView.setVisibility(GONE);
        avatarFrame.addView(avatarView, new FrameLayout.LayoutParams(-1, -1));
        int iconSize = DensityUtils.dpToPx(48);
        addView(avatarFrame, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = label(context, 15, 0xFF212121);
        descView = label(context, 12, 0xFF757575);
        shakeHint = label(context, 12, 0xFF2BB673);
        shakeHint.setText("摇一摇，了解更多");
        shakeHint.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(descView);
        texts.addView(shakeHint);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        texts.addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4)));
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = padding;
        addView(texts, textParams);

        actionButton = label(context, 14, Color.WHITE);
        actionButton.setBackgroundColor(0xFF2BB673);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(padding, padding / 2, padding, padding / 2);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shared factory also used by the other banner views here: text size in sp, a colour, and at
     * most two lines.
     */
    static TextView label(Context context, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setMaxLines(2);
        return view;
    }

    public void bind(Activity activity, AdInfo adInfo, AdConfig controller, InteractionCallback listener) {
        this.clickSource = adInfo;
        this.adController = controller;
        this.downloadManager = controller;
        this.trackListener = listener;
        // With a null controller no video listener is attached and downloadManager stays null, so
        // refreshDownloadButton then does nothing.
        if (controller != null) {
            videoListener = new BannerVideoListener(this);
            controller.callbacks.add(videoListener);
        }
        titleView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.title : "");
        descView.setText(adInfo.materialInfo != null ? adInfo.materialInfo.description : "");
        actionButton.setText(TextUtils.isEmpty(adInfo.btnName) ? "查看详情" : adInfo.btnName);
        String icon = adInfo.appInfo != null && adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : null;
        Glide.with(activity).load(icon).placeholder(R.drawable.tapad_app_icon_default)
                .error(R.drawable.tapad_app_icon_default).into(iconView);
        if (adInfo.appInfo != null && adInfo.appInfo.avatarVideo != null) {
            avatarView.setVisibility(VISIBLE);
            avatarView.setup(activity, adInfo, null, false);
        }
        setOnClickListener(v -> {
            // Inside the landscape stub activity the tap goes to its onBannerClick and apply is
            // not called from here; elsewhere the tap clicks the ad with click source 0.
            if (activity instanceof Stub_Standard_Landscape_Activity) {
                ((Stub_Standard_Landscape_Activity) activity).onBannerClick();
            } else {
                apply(activity, 0);
            }
        });
        if (TriggerStyleUtils.isShakeSupported(adInfo.btnInteractionInfo)) {
            shakeController = ShakeController.createController(activity, new RewardBannerCallback(this, activity), adInfo);
            motionHandler = new MotionTriggerHandler(activity, null);
            motionHandler.dispatcher = shakeController;
            shakeHint.setVisibility(VISIBLE);
            // Sensors register as soon as bind runs; resume registers them again after a pause.
            registerShake();
        }
    }

    private void registerShake() {
        if (motionHandler != null && clickSource != null) {
            // The non-short-circuit | makes dispatchDegree run even when dispatchSpeed returns
            // true; isShaking records whether either did.
            isShaking = motionHandler.dispatchSpeed(clickSource) | motionHandler.dispatchDegree(clickSource);
        }
    }

    /**
     * Back on screen: the shake sensors, released on pause, are registered again.
     */
    public void resume() {
        registerShake();
        if (avatarView != null) {
            avatarView.resume();
        }
    }

    /**
     * Reports an interaction with the given click source.
     */
    public void report(Activity activity, int clickSource) {
        if (trackListener != null) {
            trackListener.trackEvent(new AdResponse(new AdResponse.Builder(clickSource)));
        }
    }

    /**
     * Clicks the ad with the given click source, reported with its click monitors.
     */
    public void apply(Activity activity, int clickSource) {
        // this.clickSource is the ad, while the bare clickSource is the int source passed in, such
        // as 0 for a tap or the shake type for a shake.
        AdActionHelper.performAction(activity, this.clickSource, adController, clickSource, true, false, null);
        report(activity, clickSource);
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(clickSource, this.clickSource.clickMonitorUrls), null,
                this.clickSource.getClickMonitorHeaderListWrapper());
        if (interactionListener != null) {
            // Notified last, after the action, tracking and monitors have run.
            interactionListener.onAdClick();
        }
    }

    public void onShakeTriggered(Activity activity, int shakeType) {
        // The shake type becomes the click source for the action, the tracking event and the
        // monitor URLs.
        isShaking = false;
        apply(activity, shakeType);
    }

    /**
     * Shows the download progress (0 to 100) on the action button.
     */
    public void updateProgress(Activity activity, int progress) {
        // At 100 or more the button shows the install string, otherwise a percentage, so 57 gives
        // "57%"; the bar gets the same value, held within its max of 100.
        actionButton.setText(progress >= 100 ? activity.getString(R.string.tapad_banner_install) : progress + "%");
        progressBar.setProgress(progress);
    }

    public void refreshDownloadButton() {
        if (downloadManager != null) {
            // getContext() is cast to Activity, so this needs the view to have been created with
            // an Activity context.
            updateProgress((Activity) getContext(), downloadManager.getProgress());
        }
    }
}
