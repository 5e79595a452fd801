/*
 * Builds the whole splash in the constructor, adding children of rootView in draw order: picture,
 * the addBody hook, logo, skip button and hot zone, so later ones sit on top. Attaching rootView
 * to a window calls onShown, which re-arms the shake handler, reports the show once and starts the
 * countdown. Detaching calls stop, which cancels the timer and unregisters the sensors. end() is
 * reached from the skip button or the timer's finish and tells the listener exactly once.
 * Subclasses change only addBody and splashType.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * Splash template 1: the ad picture over the whole view, the AD badge, a skip button counting
 * down 5 seconds, and at the bottom the button to the ad (a hot zone for hot-area ads). Ads with
 * a shake trigger are also clicked by shaking the phone. The show is reported once the view is
 * attached; skip and time-out end it through the listener's onAdSkip.
 */
public class SplashStyleOneView {
    /**
     * Countdown length; the skip label starts at 5000 / 1000 = 5.
     */
    public static final long SHOW_MILLIS = 5000L;

    public final Context context;
    public final AdInfo adInfo;
    public final AdManager adManager;
    public final SplashAdView rootView;
    public final TextView skipButton;
    public final TextView hotZone;
    /**
     * Null when no Activity is found or the ad has no shake trigger; every use checks for null.
     */
    public MotionTriggerHandler motionHandler;
    /**
     * Created in onShown and set back to null by stop.
     */
    public CountDownTimer countDownTimer;
    /**
     * Set on the first attach; a later attach skips the show report and the countdown start.
     */
    public boolean showReported;
    /**
     * Lets end() tell the listener only once, whether the skip click or the timer finish comes
     * first.
     */
    public boolean ended;

    public SplashStyleOneView(Context context, AdInfo adInfo, TapSplashAd.AdInteractionListener listener) {
        this.context = context;
        this.adInfo = adInfo;
        // Each view builds its own AdManager from the listener, and rootView carries it as host.
        this.adManager = new AdManager(context, adInfo, listener);
        rootView = new SplashAdView(context, adManager);
        rootView.setBackgroundColor(Color.BLACK);

        ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(picture, new FrameLayout.LayoutParams(-1, -1));
        // Only the first image is shown; a missing material or an empty list hands null to Glide.
        String image = adInfo.materialInfo != null && adInfo.materialInfo.images != null && !adInfo.materialInfo.images.isEmpty()
                ? adInfo.materialInfo.images.get(0).imageUrl : null;
        Glide.with(context).load(image).into(picture);

        // Called before skipButton and hotZone are assigned and before any subclass constructor
        // body runs, so an override may use only context, adInfo, adManager and rootView.
        addBody(context);

        LinearLayout logo = LogoViewFactory.createLogoLayout(context, adInfo, new LogoViewFactory.LogoStyle());
        if (logo != null) {
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START);
            logoParams.setMargins(DensityUtils.dpToPx(12), 0, 0, DensityUtils.dpToPx(12));
            rootView.addView(logo, logoParams);
        }

        skipButton = new TextView(context);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setBackgroundColor(0x99000000);
        int padding = DensityUtils.dpToPx(8);
        skipButton.setPadding(padding * 2, padding, padding * 2, padding);
        skipButton.setText("跳过 " + SHOW_MILLIS / 1000);
        skipButton.setOnClickListener(v -> end());
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, DensityUtils.dpToPx(24), DensityUtils.dpToPx(16), 0);
        rootView.addView(skipButton, skipParams);

        hotZone = new TextView(context);
        // The same shake check picks the hot zone text here and decides below whether a motion
        // handler is built.
        boolean shake = TriggerStyleUtils.isShakeSupported(adInfo.btnInteractionInfo);
        hotZone.setText(shake ? "摇一摇或点击跳转详情页" : "点击跳转详情页或第三方应用");
        hotZone.setTextColor(Color.WHITE);
        hotZone.setGravity(Gravity.CENTER);
        hotZone.setBackgroundColor(0xB3000000);
        hotZone.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        FrameLayout.LayoutParams hotParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hotParams.bottomMargin = DensityUtils.dpToPx(64);
        rootView.addView(hotZone, hotParams);

        // Without an Activity neither the controller's action config nor shake detection is set
        // up; the click binding below still runs.
        Activity activity = ActivityUtils.findActivity(context);
        if (activity != null) {
            adManager.splashAdController.actionConfig(activity);
            if (shake) {
                motionHandler = new MotionTriggerHandler(activity, null);
                // Shake detection reaches the ad through an OwnerCallback on this view's
                // AdManager.
                motionHandler.callback = new OwnerCallback(adManager);
                motionHandler.dispatcher = ShakeController.createController(activity,
                        new ShakeClickHandler(motionHandler, adInfo), adInfo);
            }
        }
        // rootView is passed both as the view and as the click target, and splashType() lets a
        // subclass name its template.
        SplashClickBinder.bindClickListeners(rootView, hotZone, adInfo, splashType(), rootView);
        // Attach and detach may repeat; onShown and stop tolerate repeats without a second show
        // report.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });
    }

    /**
     * The part between the picture and the controls; template 1 has none.
     */
    protected void addBody(Context context) {
    }

    protected String splashType() {
        return "style_one";
    }

    public final void onShown() {
        // Re-armed on every attach, ahead of the showReported check, because stop() clears
        // finished on each detach.
        if (motionHandler != null) {
            motionHandler.finished.set(true);
            motionHandler.started.set(true);
            motionHandler.dispatchSpeed(adInfo);
            motionHandler.dispatchDegree(adInfo);
        }
        // A re-attach after the first show returns here, so a countdown cancelled by a detach is
        // not started again.
        if (showReported) {
            return;
        }
        showReported = true;
        AdSdkCore.getInstance().reportAdShown(AdFormat.SplashAd, adInfo, new HashMap<String, Object>());
        MonitorUrlReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
        // Ticks every second; a tick with 3999 ms left shows ceil(3.999) = 4, one with 4990 ms
        // shows 5.
        countDownTimer = new CountDownTimer(SHOW_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipButton.setText("跳过 " + (int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                end();
            }
        };
        countDownTimer.start();
    }

    /**
     * Skip or time out: the listener is told once.
     */
    public final void end() {
        // stop() runs first so the timer and sensors are released even when the listener was
        // already told.
        stop();
        if (!ended) {
            ended = true;
            adManager.splashAdController.interactionListener.onAdSkip();
        }
    }

    /**
     * Releases the timer and shake sensors without telling the listener, so a detach alone ends
     * the ad silently.
     */
    public final void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (motionHandler != null) {
            motionHandler.finished.set(false);
            ShakeController controller = motionHandler.dispatcher;
            if (controller != null) {
                controller.unregisterRotationVector();
                controller.unregisterAccelerometer();
            }
        }
    }
}
