/*
 * Builds a full-screen splash out of a feed ad's parts and runs its close countdown. innerShow
 * puts the media, title, description and main button into a white container and adds it to the
 * host. It then hands the container and its click and creative views to the subclass for the
 * network binding, and lays the skip button on top. The countdown starts in notifySplashAdShow,
 * when the network reports the impression, and ticks once a second on the main looper. The tick,
 * the skip click and destroy share the closed flag and the pending callback, so closeSplash
 * removes the view and fires onClose once.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.NativeSplashTelemetry;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.config.AdUIConfig;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A splash drawn by the mediation from a network's feed ad: the network's media view, the title
 * and description, a main button, and a skip button with a countdown at the position the code
 * bit's UI config gives. The countdown starts when the network counts the impression; at its end,
 * or on skip, the splash closes.
 */
public abstract class DirichletNativeSplashInnerAd extends DirichletSplashInnerAd {

    /**
     * Length of the countdown; with one tick per second the splash closes about five seconds after
     * the impression.
     */
    static final int COUNTDOWN_SECONDS = 5;

    /**
     * Ticks are posted to the main looper, so the countdown and the label updates run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewGroup hostContainer;
    private DirichletAdNativeContainer splashView;
    private TextView skipView;
    /**
     * Starts at COUNTDOWN_SECONDS; each tick lowers it by one before the label is redrawn.
     */
    private int secondsLeft = COUNTDOWN_SECONDS;
    /**
     * Makes only the first impression report start the countdown, even if the network reports more
     * than once.
     */
    private boolean countdownStarted;
    /**
     * Set once by closeSplash and never cleared. It stops further ticks, blocks a second onClose
     * and keeps a late impression from starting the countdown.
     */
    private boolean closed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when the splash closed must do nothing.
            if (closed) {
                return;
            }
            secondsLeft--;
            updateSkip();
            // Trace from 5: the ticks leave 4, 3, 2, 1, then 0. The fifth tick reports the auto
            // close and closes instead of posting again.
            if (secondsLeft <= 0) {
                report(SdkStatusEvent.DIRICHLET_NATIVE_SPLASH_AUTO_CLOSE, null);
                closeSplash();
            } else {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Returns the network's media view; when it is null, only the text and the button are shown.
     */
    protected abstract View getInternalAdView(Context context);

    /**
     * Called once the splash is attached to the host. It gets the container, the main button as
     * click view and the content column as creative view, so the network can register them.
     */
    protected abstract void bindNativeSplashInteraction(Activity activity, DirichletAdNativeContainer adContainer,
                                                        List<View> clickViews, List<View> creativeViews);

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract float getScore();

    public abstract List<ImageInfo> getImageInfoList();

    public abstract long getApkSizeBytes();

    public abstract int getInteractionType();

    public abstract int getImageMode();

    public abstract ComplianceInfo getComplianceInfo();

    @Override
    protected void innerShow(ViewGroup container) {
        // The container's context must unwrap to an activity, because the views and the network
        // binding are built with one.
        Activity activity = activityOf(container);
        if (activity == null) {
            notifyRenderFail(-1, "no activity for the splash container");
            return;
        }
        hostContainer = container;
        report(SdkStatusEvent.DIRICHLET_NATIVE_SPLASH_RENDER_START, null);

        splashView = new DirichletAdNativeContainer(activity);
        splashView.setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        View media = getInternalAdView(activity);
        // A view can have only one parent, so a media view still attached elsewhere is detached
        // first; otherwise addView would throw.
        if (media != null) {
            if (media.getParent() instanceof ViewGroup) {
                ((ViewGroup) media.getParent()).removeView(media);
            }
            // Zero height with weight 1 lets the media fill whatever height the title, description
            // and button leave.
            content.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        TextView title = new TextView(activity);
        title.setText(getTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        content.addView(title);
        TextView description = new TextView(activity);
        description.setText(getDescription());
        description.setTextColor(Color.DKGRAY);
        content.addView(description);
        TextView mainButton = new TextView(activity);
        // Interaction type 4 selects the first label; every other type gets the second.
        mainButton.setText(getInteractionType() == 4 ? "立即下载" : "查看详情");
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackgroundColor(Color.rgb(0, 120, 215));
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setTag("dirichlet_native_splash_main_button_click");
        int pad = UIUtils.dp2px(activity, 12);
        mainButton.setPadding(pad, pad, pad, pad);
        content.addView(mainButton);
        splashView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        skipView.setPadding(pad, pad / 2, pad, pad / 2);
        // Skip reports, tells the listener, then closes; closeSplash does nothing if the countdown
        // already closed the splash.
        skipView.setOnClickListener(v -> {
            report(SdkStatusEvent.DIRICHLET_NATIVE_SPLASH_SKIP_CLICK, null);
            getListener().onSkip(this);
            closeSplash();
        });
        // Sets the label to the full count before the skip is shown.
        updateSkip();
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Mutable copies, so the binding step may add views to either list.
        List<View> clickViews = new ArrayList<>(Collections.singletonList(mainButton));
        List<View> creativeViews = new ArrayList<>(Collections.singletonList(content));
        getListener().codebitShow(this, activity);
        // Runs after the container is added to the host, so the network gets views that are
        // already attached.
        bindNativeSplashInteraction(activity, splashView, clickViews, creativeViews);
        // Added last so it is drawn above the content and above anything the binding step put in
        // the container.
        splashView.addView(skipView, skipLayoutParams(activity));
        report(SdkStatusEvent.DIRICHLET_NATIVE_SPLASH_SKIP_SHOW, null);
    }

    private FrameLayout.LayoutParams skipLayoutParams(Activity activity) {
        AdUIConfig uiConfig = getConfig() == null ? null : getConfig().getAdUIConfig();
        // With no config or no UI config, position 3 is used.
        int position = uiConfig == null ? 3 : uiConfig.getNativeSplashClosePosition();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Position 1 gives top right, 2 gives bottom left, and any other value, including the
        // default 3, gives bottom right.
        params.gravity = position == 1 ? Gravity.TOP | Gravity.RIGHT
                : position == 2 ? Gravity.BOTTOM | Gravity.LEFT : Gravity.BOTTOM | Gravity.RIGHT;
        int margin = UIUtils.dp2px(activity, 16);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private void updateSkip() {
        if (skipView != null) {
            skipView.setText("跳过 " + Math.max(secondsLeft, 0));
        }
    }

    private void closeSplash() {
        // Tick, skip and any later call all end here, but the view is removed and onClose fires
        // only once.
        if (closed) {
            return;
        }
        closed = true;
        // Drops a pending tick so the countdown stops at close.
        mainHandler.removeCallbacks(tick);
        // Both are null when innerShow returned early for lack of an activity; then only the
        // listener is told.
        if (hostContainer != null && splashView != null) {
            hostContainer.removeView(splashView);
        }
        getListener().onClose(this);
    }

    /** Where the network's logo goes: a new layout each call, bottom left. */
    public FrameLayout.LayoutParams getAdLogoLayoutParams(Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UIUtils.dp2px(activity, 32), UIUtils.dp2px(activity, 14));
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        return params;
    }

    private void report(SdkStatusEvent event, View view) {
        // Each event gets its own HashMap copy of the telemetry map. With no view given, the
        // splash container is used, which is still null before innerShow builds it.
        TrackingManager.getInstance().reportStatusEvent(event, new HashMap<>(NativeSplashTelemetry.buildTelemetryParams(this, view != null ? view : splashView)));
    }

    public void notifySplashAdShow(View view) {
        getListener().onShow(this, view);
        // Only the first impression starts the countdown; later ones still reach onShow. A report
        // after close starts nothing.
        if (!countdownStarted && !closed) {
            countdownStarted = true;
            report(SdkStatusEvent.DIRICHLET_NATIVE_SPLASH_COUNTDOWN_START, view);
            // The first tick comes one second after the impression.
            mainHandler.postDelayed(tick, 1000);
        }
    }

    public void notifySplashAdClick(View view) {
        getListener().onClick(this, view, null);
    }

    public void notifyRenderFail(int code, String msg) {
        // Passes the splash container, which is null when rendering failed before it was built.
        getListener().onRenderFail(this, splashView, code, msg);
    }

    public void notifyVideoPrepared() {
        getListener().onVideoPrepared(this);
    }

    public void notifyVideoStart() {
        getListener().onVideoStart(this);
    }

    public void notifyVideoPause() {
        getListener().onVideoPause(this);
    }

    public void notifyVideoResume() {
        getListener().onVideoResume(this);
    }

    public void notifyVideoComplete(long duration) {
        getListener().onVideoComplete(this, duration);
    }

    public void notifyVideoError(int code, String msg) {
        getListener().onVideoError(this, code, msg);
    }

    public void notifyDownloadStart(long totalBytes, String appName, String fileName) {
        getListener().onDownloadStart(this, totalBytes, appName, fileName);
    }

    public void notifyDownloadProgress(long apkSize, long totalBytes, long currBytes, String appName, String fileName) {
        getListener().onDownloadProgress(this, apkSize, totalBytes, currBytes, appName, fileName);
    }

    public void notifyDownloadProgress(long apkSize, long totalBytes, int progress, String appName) {
        getListener().onDownloadProgress(this, apkSize, totalBytes, progress, appName);
    }

    public void notifyDownloadPause(long apkSize, long totalBytes, long currBytes, String appName, String fileName) {
        getListener().onDownloadPause(this, apkSize, totalBytes, currBytes, appName, fileName);
    }

    public void notifyDownloadError(long apkSize, long totalBytes, long currBytes, String appName, String fileName, int code, String msg) {
        getListener().onDownloadError(this, apkSize, totalBytes, currBytes, appName, fileName, code, msg);
    }

    public void notifyDownloadComplete(long apkSize, long totalBytes, String appName, String fileName) {
        getListener().onDownloadComplete(this, apkSize, totalBytes, appName, fileName);
    }

    public void notifyInstalled(long apkSize, String appName, String fileName) {
        getListener().onInstalled(this, apkSize, appName, fileName);
    }

    @Override
    public void destroy() {
        // Stops the tick without setting closed or calling onClose, so a destroyed splash just
        // stops counting.
        mainHandler.removeCallbacks(tick);
        super.destroy();
    }
}
