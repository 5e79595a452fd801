/*
 * Builds the interstitial screen in code: a dimmed FrameLayout holding a centred card and a
 * top-end close button. onCreate reads the ad and the listener key from the intent, wires the
 * views, reports the show to the SDK core and the view monitors, and schedules the valid-show
 * check on the main looper. Card clicks go through onAdClick, which reports the click and starts
 * the ad's action. onDestroy cancels the pending check, drops the listener from the shared static
 * registry and fires the close callback.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.AdActionHelper;
import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.AdListenerRegistry;
import com.tapsdk.tapad.AdSdkCore;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.MonitorUrlUtils;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomPortraitBannerView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * Full-screen interstitial in portrait. It shows the ad's card over a dim background with a
 * close button, reports the show and the clicks, and tells the listener registered under the
 * c_id extra: show, valid show after one second on screen, click, close.
 */
public class Stub_Portrait_Activity extends Activity {
    public AdInfo adInfo;
    public AdListenerRegistry.AdEventListener listener;
    public AdConfig adConfig;
    /**
     * Integer.MIN_VALUE marks a missing c_id extra, so onDestroy leaves the registry alone in that
     * case.
     */
    public int cId = Integer.MIN_VALUE;
    public FloatBottomPortraitBannerView cardView;
    public ImageView closeButton;
    /**
     * Guards the delayed valid-show callback so it fires at most once.
     */
    public boolean validShowSent;
    /**
     * Bound to the main looper, so the delayed check runs on the UI thread, where isFinishing and
     * the listener are read.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        adInfo = extras == null ? null : extras.getParcelable("data");
        cId = extras == null ? Integer.MIN_VALUE : extras.getInt("c_id", Integer.MIN_VALUE);
        // Without ad data there is nothing to render or report. onDestroy still runs after this
        // finish and removes a set cId from the registry, but onAdClose is skipped because
        // listener has not been fetched yet.
        if (adInfo == null) {
            finish();
            return;
        }
        // The registry may hold no listener for this key; every use below checks for null.
        listener = AdListenerRegistry.listeners.get(cId);
        adConfig = new AdConfig(this, null, adInfo, AdFormat.InterstitialAd);

        FrameLayout root = new FrameLayout(this);
        // Semi-transparent black in ARGB, so the game stays faintly visible behind the card.
        root.setBackgroundColor(0xB3000000);
        cardView = new FloatBottomPortraitBannerView(this);
        cardView.bind(this, adInfo, adConfig);
        cardView.setOnClickListener(v -> onAdClick());
        // The same 24 dp goes on all sides of the card and on the button's top and end, so the
        // button's right edge lines up with the card's.
        int margin = DensityUtils.dpToPx(24);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.setMargins(margin, margin, margin, margin);
        root.addView(cardView, cardParams);
        closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.tapad_dirichlet_ic_close);
        closeButton.setOnClickListener(v -> finish());
        int size = DensityUtils.dpToPx(32);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(0, margin, margin, 0);
        root.addView(closeButton, closeParams);
        setContentView(root);

        // The show is reported as soon as the views are set, not when they are first drawn. The
        // empty map adds no extra parameters.
        AdSdkCore.getInstance().reportAdShown(AdFormat.InterstitialAd, adInfo, new HashMap<String, Object>());
        MonitorUrlReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
        if (listener != null) {
            listener.onAdShow();
        }
        // After one second the valid show fires only if the screen is still open. Closing earlier
        // suppresses it, and onDestroy also removes this pending runnable.
        handler.postDelayed(() -> {
            if (!validShowSent && listener != null && !isFinishing()) {
                validShowSent = true;
                listener.onAdValidShow();
            }
        }, 1000L);
    }

    public final void onAdClick() {
        // The SDK core report needs trackBackData for its request id. Without it, only the click
        // monitor URLs below are hit.
        if (adInfo.trackBackData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("click_area", "interstitial_card");
            AdSdkCore.getInstance().reportAdClick(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.InterstitialAd, params);
        }
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(0, adInfo.clickMonitorUrls), null,
                adInfo.getClickMonitorHeaderListWrapper());
        AdActionHelper.performAction(this, adInfo, adConfig, 0, true, false, null);
        // The listener hears the click after the ad's action has been started.
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps the valid show from firing after the activity closes
        // within its first second.
        handler.removeCallbacksAndMessages(null);
        if (cId != Integer.MIN_VALUE) {
            // Removes the entry from the static map so later lookups for the same key find
            // nothing.
            AdListenerRegistry.listeners.remove(cId);
        }
        if (listener != null) {
            listener.onAdClose();
            // Cleared after the close callback, so a later click or delayed check can no longer
            // reach this listener.
            listener = null;
        }
        super.onDestroy();
    }
}
