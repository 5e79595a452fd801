/*
 * Builds a banner ad view inside a HostLayout and reports its lifecycle to AdSdkCore, advertiser
 * monitor URLs and the ad's tracker object. Callers fill a Builder, pass it to the constructor,
 * then call createView. createView stacks a BannerContentView, an optional AdMediaView and a close
 * button, starts the shake interaction when the ad supports it, and checks whether the host is
 * already visible. onViewExposed sends view monitoring, exposure and show, then schedules
 * checkVisibilityAgain one second later for the valid-exposure report. Boolean flags on the
 * instance make these reports and the close report fire at most once per component, while clicks
 * are reported on every click.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * 负责构建横幅广告视图，包含广告内容与关闭按钮，并内置摇一摇自动交互功能
 */
public final class BannerComponent {

    /**
     * Delay in milliseconds between an exposure and the recheck of visibility; it is also passed
     * to reportExposure as the duration value.
     */
    private static final long VISIBLE_PAUSE_INTERVAL_MS = 1000L;

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Holds layout options. createDefault gives horizontal orientation without a divider, and the
     * constructor falls back to it when the builder has no config.
     */
    public static final class Config2 {
        public Orientation orientation = Orientation.HORIZONTAL;
        public boolean showDivider = false;

        public static Config2 createDefault() { return new Config2(); }
    }

    public final Context context;
    public final AdInfo adInfo;
    public final Config2 config;
    public final BannerListener listener;
    public final long createdAtMillis;

    /**
     * checkVisibilityAgain and checkInteraction both return without acting while this is null.
     */
    public HostLayout bannerView;
    public BannerViewHolder viewHolder;
    public BannerContentView contentView;
    public AdMediaView extraView;
    // 延迟检查广告是否达到有效曝光
    public final Runnable visibilityCheck = this::checkVisibilityAgain;

    /** 内置的摇一摇自动交互管理器 */
    public ShakeInteraction interactionGuide;
    public boolean bound = false;
    public boolean initiallyVisible = false;
    /**
     * viewMonitorSent through validShowCallbackSent are one-shot guards. Each is set to true
     * before its report or callback runs, so a failure during sending does not lead to a resend.
     */
    public boolean viewMonitorSent = false;
    public boolean exposureReported = false;
    public boolean showReported = false;
    public boolean closeReported = false;
    public boolean visibleReported = false;
    public boolean showCallbackSent = false;
    public boolean validShowCallbackSent = false;
    public final ExposureMonitor exposureMonitor;
    /**
     * -1 means the show is not yet recorded. It is set only after reportAdShown returns, and
     * onCloseClick falls back to createdAtMillis while it is not positive.
     */
    public long visibleSinceMillis = -1L;
    public final BannerContentView.EventListener componentListener;
    public final TapBannerAd.BannerInteractionListener interactionListener;

    /**
     * The tracker click callback is bound here, before any view exists, so clicks routed through
     * the tracker object reach onBannerClick.
     */
    public BannerComponent(Builder builder) {
        this.context = builder.context;
        this.adInfo = builder.adInfo;        // 接收 AdInfo
        this.config = builder.config != null ? builder.config : Config2.createDefault();
        this.listener = builder.listener;
        this.componentListener = builder.componentListener;
        this.interactionListener = builder.interactionListener;
        // Wall-clock creation time; time_to_show and the fallback close duration are both measured
        // from it.
        this.createdAtMillis = System.currentTimeMillis();
        this.exposureMonitor = ExposureMonitor.create(adInfo);
        bindTrackerCallback();
    }

    /**
     * adInfo must be non-null here, because its btnInteractionInfo is read outside any try when
     * the hot-area check runs.
     */
    public final HostLayout createView() {
        HostLayout hostLayout = new HostLayout(this, context);

        // Horizontal banners get a fixed 375dp width and vertical ones match the parent; the
        // height always wraps the content.
        int bannerWidth = config.orientation == Orientation.HORIZONTAL ? DensityUtils.dpToPx(375.0F) :  RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                bannerWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        hostLayout.setLayoutParams(bannerParams);
        hostLayout.setBackgroundColor(Color.WHITE);
        hostLayout.setId(View.generateViewId());
        // === 初始化摇一摇交互 ===
        try {
            // Shake setup is wrapped in a Throwable catch, so a failure here still lets the banner
            // finish building, possibly with interactionGuide left null.
            if (adInfo != null && adInfo.btnInteractionInfo != null
                    && TriggerStyleUtils.isShakeSupported(adInfo.btnInteractionInfo)) {
                interactionGuide = new ShakeInteraction(context, new BannerClickListener(this, hostLayout));
                interactionGuide.startInteraction(adInfo);
                // 监听挂载与布局变化，以重新检查是否启动交互
                hostLayout.addOnAttachStateChangeListener(new InteractionAttachListener(this));
                hostLayout.addOnLayoutChangeListener(new VisibilityChangeListener(this));
            }
        } catch (Throwable ignored) {
        }
        // ======================

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setId(View.generateViewId());
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));

        contentView = new BannerContentView(context, adInfo, new BannerContentHandler(this), componentListener);
        contentLayout.addView(contentView.createView());
        // The media view goes below the text content, without autoplay, only when AdActionHelper
        // reports that the ad should show media.
        if (AdActionHelper.shouldShowMedia(adInfo)) {
            AdMediaView.AdMediaOptions options = new AdMediaView.AdMediaOptions();
            options.marginDp = 10;
            options.cornerRadiusDp = 4;
            options.scaleMode = AdMediaView.DEFAULT_SCALE_MODE;
            // -1 is the ARGB int for opaque white.
            options.backgroundColor = -1;
            options.autoPlay = false;
            extraView = new AdMediaView(context, options, adInfo);
            LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            contentLayout.addView(extraView.rootView, adParams);
        }
        hostLayout.addView(contentLayout);
        viewHolder = new BannerViewHolder(hostLayout, new BannerViewHolderListener(this));

        // In hot-area mode a tap anywhere on the host counts as an ad click and goes to
        // onBannerClick. Otherwise the host is not clickable and any click listener on it is
        // cleared.
        boolean isHotArea = TriggerStyleUtils.isHotAreaTrigger(adInfo.btnInteractionInfo);
        hostLayout.setClickable(isHotArea);
        if (isHotArea) {
            hostLayout.setOnClickListener(this::onBannerClick);
        } else {
            hostLayout.setOnClickListener(null);
        }

        // The close button is added after the content layout, so the RelativeLayout draws it on
        // top.
        addCloseButton(hostLayout);
        hostLayout.addOnAttachStateChangeListener(new AttachStateListener(this));
        hostLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
        // A newly created host has no parent and zero size, so this check fails unless the host
        // was already attached and measured. When it passes, visibility and exposure are reported
        // at once.
        if (isViewVisible(hostLayout)) {
            initiallyVisible = true;
            reportVisibility(true);
            onViewExposed(hostLayout);
        }

        String logInfo = "视图构建完成 [" + config.orientation + "] divider=" + config.showDivider + " 模板ID=" + AdActionHelper.shouldShowMedia(adInfo);

        return hostLayout;
    }

    /**
     * All five conditions must hold. isShown also requires every ancestor to be visible, and a
     * view that is attached but not yet measured has zero width or height, so it counts as
     * invisible, as does one with alpha 0.
     */
    public static boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE
                && view.isShown()
                && view.getAlpha() > 0f
                && view.getWidth() > 0
                && view.getHeight() > 0;
    }

    /**
     * Returns without reporting when there is no tracking data. visibility_code is 0 for visible
     * and 8 otherwise, which are the values of Android's View.VISIBLE and View.GONE.
     */
    public final void reportVisibility(boolean visible) {
        if (adInfo == null || adInfo.trackBackData == null) {
            return;
        }
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("request_id", adInfo.trackBackData.requestId);
            data.put("track_id", adInfo.trackId);
            data.put("ad_type", "Banner");
            data.put("is_visible", visible);
            data.put("visibility_code", visible ? 0 : 8);
            AdSdkCore.getInstance().reportTimestampedEvent("f2e556bc", data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs one second after onViewExposed posts it and reports the valid exposure only if the host
     * is still visible then. visibleReported is set first, so a later post cannot report twice.
     * The SDK exposure, the onAdValidShow callback and the tracker's valid-view URLs are handled
     * in separate steps, so a throw in one does not block the next.
     */
    private void checkVisibilityAgain() {
        if (visibleReported || bannerView == null || !isViewVisible(bannerView)) {
            return;
        }
        visibleReported = true;
        try {
            if (adInfo.trackBackData != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("render_type", "banner_component");
                data.put("layout_type", config.orientation.name().toLowerCase());
                data.put("visibility_pixels", 0);
                AdSdkCore.getInstance().reportExposure(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        100,
                        VISIBLE_PAUSE_INTERVAL_MS,
                        data
                );
            }
        } catch (Throwable ignored) {
        }
        notifyValidShow();
        try {
            if (adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null) {
                ExposureTrackerObject tracker = adInfo.tapADTrackerObject.exposureTracker;
                // validViewReported is set on the tracker before the valid-view URLs are sent.
                tracker.validViewReported = true;
                tracker.report(tracker.validViewUrls, null, ExposureTrackerObject.buildViewParams(bannerView));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fires onAdValidShow at most once. The flag is set before the call, so a listener that throws
     * is not called again.
     */
    public final void notifyValidShow() {
        if (interactionListener == null || validShowCallbackSent) {
            return;
        }
        validShowCallbackSent = true;
        try {
            interactionListener.onAdValidShow();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Routes the tracker object's click callback to onBannerClick; when the ad has no tracker
     * object, nothing is bound.
     */
    public final void bindTrackerCallback() {
        if (adInfo != null
                && adInfo.tapADTrackerObject != null) {
            adInfo.tapADTrackerObject.clickCallback = this::onBannerClick;
        }
    }

    /**
     * Runs three one-shot blocks in order: advertiser view monitoring, then SDK and tracker
     * exposure, then the show report with onAdShow. Calling it again sends nothing that was
     * already sent, but it still re-posts the visibility check until visibleReported is set.
     */
    public final void onViewExposed(View view) {
        // 1. 广告主侧曝光监测
        if (!viewMonitorSent) {
            viewMonitorSent = true;
            try {
                // An enabled exposure tracker takes precedence. The plain viewMonitorUrls are sent
                // only when the tracker is missing or disabled, and they are also the fallback
                // when the tracker path throws.
                if (adInfo.tapADTrackerObject != null
                        && adInfo.tapADTrackerObject.exposureTracker != null
                        && adInfo.tapADTrackerObject.exposureTracker.enabled) {
                    adInfo.tapADTrackerObject.exposureTracker.report(adInfo.tapADTrackerObject.exposureTracker.viewUrls, null, ExposureTrackerObject.buildViewParams(view));
                } else if (adInfo.viewMonitorUrls != null
                        && !adInfo.viewMonitorUrls.isEmpty()) {
                    MonitorUrlReporter.InstanceHolder.INSTANCE.report(
                            adInfo.viewMonitorUrls,
                            (HashMap) null,
                            adInfo.getViewMonitorHeaderListWrapper()
                    );
                }
            } catch (Throwable ignored) {
                if (adInfo.viewMonitorUrls != null
                        && !adInfo.viewMonitorUrls.isEmpty()) {
                    MonitorUrlReporter.InstanceHolder.INSTANCE.report(
                            adInfo.viewMonitorUrls,
                            (HashMap) null,
                            adInfo.getViewMonitorHeaderListWrapper()
                    );
                }
            }
        }

        if (!exposureReported) {
            exposureReported = true;
            try {
                // Without trackBackData the SDK exposure event is skipped, but exposureReported is
                // already true, so it is not attempted again.
                if (adInfo.trackBackData != null) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("render_type", "banner_component");
                    data.put("layout_type", config.orientation.name().toLowerCase());
                    AdSdkCore.getInstance().reportCustomEvent(
                            data,
                            adInfo.trackBackData.requestId,
                            adInfo.trackId
                    );
                }
            } catch (Throwable ignored) {
            }
            try {
                if (adInfo.tapADTrackerObject != null
                        && adInfo.tapADTrackerObject.exposureTracker != null) {
                    adInfo.tapADTrackerObject.exposureTracker.trackExposure(view);
                }
            } catch (Throwable ignored) {
            }
        }

        // Unlike the blocks above, this flag is set only when trackBackData exists, so without
        // tracking data a later call can still report the show.
        if (!showReported && adInfo.trackBackData != null) {
            showReported = true;
            try {
                HashMap<String, Object> data = new HashMap<>();
                // bid_price is included only when it is positive.
                if (adInfo.bidPrice > 0) {
                    data.put("bid_price", adInfo.bidPrice);
                }
                data.put("render_type", "banner_component");
                data.put("layout_type", config.orientation.name().toLowerCase());
                // Example: creation at 1000 and a show at 1750 give a time_to_show of 750; a clock
                // that has moved backwards gives 0.
                data.put("time_to_show", Math.max(0L, System.currentTimeMillis() - createdAtMillis));
                AdSdkCore.getInstance().reportAdShown(AdFormat.Banner, adInfo, data);
                visibleSinceMillis = System.currentTimeMillis();
            } catch (Throwable ignored) {
            }
            // onAdShow sits inside the show block, so it is never called for an ad without
            // trackBackData.
            if (interactionListener != null && !showCallbackSent) {
                showCallbackSent = true;
                try {
                    interactionListener.onAdShow();
                } catch (Throwable ignored) {
                }
            }
        }
        if (!visibleReported) {
            // Removing any pending check first means repeated exposures restart the one-second
            // wait instead of queueing several checks.
            view.removeCallbacks(visibilityCheck);
            view.postDelayed(visibilityCheck, VISIBLE_PAUSE_INTERVAL_MS);
        }
    }

    /**
     * 添加关闭按钮 (X)，放置在宿主布局的右上角。
     */
    public final void addCloseButton(HostLayout host) {
        // 关闭按钮容器（用于控制点击区域大小）
        RelativeLayout closeContainer = new RelativeLayout(context);
        closeContainer.setId(View.generateViewId());

        // 容器布局参数（16x16dp点击区域）
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(16.0F),
                DensityUtils.dpToPx(16.0F)
        );
        // 始终定位在右上角
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerParams.topMargin = DensityUtils.dpToPx(6.0F);
        containerParams.rightMargin = DensityUtils.dpToPx(6.0F);
        closeContainer.setLayoutParams(containerParams);

        // 关闭图标（X）- 创建正确的X形状
        // 线条长度
        int lineLength = DensityUtils.dpToPx(10.0F);
        // 线条粗细
        int lineWidth = DensityUtils.dpToPx(1.0F);

        // 灰色线条（与容器中心重叠，旋转315度）
        View line1 = new View(context);
        line1.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(
                lineWidth, lineLength);
        line1Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        line1.setLayoutParams(line1Params);
        line1.setRotation(315f); // X形状 "\"

        // 灰色线条（与容器中心重叠，旋转45度）
        View line2 = new View(context);
        line2.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(
                lineWidth, lineLength);
        line2Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        line2.setLayoutParams(line2Params);
        line2.setRotation(45f); // X形状 "/"
        line2.setScaleY(-1f);


        // 添加线条到容器
        closeContainer.addView(line1);
        closeContainer.addView(line2);

        // 容器点击事件
        closeContainer.setOnClickListener(this::onCloseClick);

        // 容器触摸事件（只改变透明度模拟点击效果）
        closeContainer.setOnTouchListener((v, event) -> {
            // Alpha drops to 0.5 while the button is pressed and returns to 1 on up or cancel.
            // Returning false leaves the touch unconsumed, so the click listener still fires.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });

        // 将关闭按钮添加到主容器 (RelativeLayout 中)
        host.addView(closeContainer);
    }

    /**
     * Reached from the host click in hot-area mode and from the tracker's click callback, and does
     * nothing without a listener. Otherwise, on every call, it reports a supplementary click,
     * sends the click monitor URLs and notifies the listener, using an empty request id when there
     * is no tracking data.
     */
    private void onBannerClick(View view) {
        if (listener != null) {
            String requestId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : "";
            HashMap<String, Object> extraData = new HashMap<>();
            extraData.put("is_click_supplement", true);
            extraData.put("layout_type", config.orientation.name().toLowerCase());
            AdSdkCore.getInstance().reportAdClick(
                    requestId,
                    adInfo.trackId,
                    AdFormat.Banner,
                    extraData
            );
            MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(1, adInfo.clickMonitorUrls), null,
                    adInfo.getClickMonitorHeaderListWrapper());
            listener.onClickSupplement(adInfo);
        }
    }

    /**
     * The close report is sent once, and only when tracking data exists, but onClose and stopping
     * the shake guide happen on every click.
     */
    private void onCloseClick(View view) {
        // 上报关闭并在关闭时停止交互
        if (!closeReported && adInfo.trackBackData != null) {
            long now = System.currentTimeMillis();
            // Example: a show at 5000 and a close at 8000 give a view_duration of 3000. If the
            // show was never recorded, the duration counts from creation instead.
            long visibleStartMillis = visibleSinceMillis > 0 ? visibleSinceMillis : createdAtMillis;
            long stayDuration = Math.max(0L, now - visibleStartMillis);
            HashMap<String, Object> extraData = new HashMap<>();
            extraData.put("view_duration", stayDuration);
            extraData.put("layout_type", config.orientation.name().toLowerCase());
            extraData.put("close_component", "close_button");
            closeReported = true;
            AdSdkCore.getInstance().reportAdClose(
                    adInfo.trackBackData.requestId,
                    adInfo.trackId,
                    AdFormat.Banner,
                    "manual",
                    "close_button",
                    extraData
            );
        }

        if (listener != null) {
            listener.onClose();
        }

        if (interactionGuide != null) {
            try {
                interactionGuide.stopInteraction();
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * 广告视图事件监听器
     */
    public interface BannerListener {

        void onStart();
        void onLoad(AdInfo adInfo);
        void onEnd();
        void onClickSupplement(AdInfo adInfo);
        void onClose();
    }

    /**
     * Holds the constructor inputs. context and adInfo are fixed at creation, the other fields are
     * set directly before the builder is passed to the BannerComponent constructor, and a null
     * config there becomes the default.
     */
    public static final class Builder {
        public final Context context;
        public final AdInfo adInfo;
        public Config2 config;
        public BannerListener listener;
        public BannerContentView.EventListener componentListener;
        public TapBannerAd.BannerInteractionListener interactionListener;

        public Builder(Context context, AdInfo adInfo) {
            this.context = context;
            this.adInfo = adInfo;
        }

        /**
         * These static accessors return the builder's fields unchanged.
         */
        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static AdInfo getAdInfo(Builder builder) {
            return builder.adInfo;
        }

        public static Config2 getConfig(Builder builder) {
            return builder.config;
        }

        public static BannerListener getListener(Builder builder) {
            return builder.listener;
        }

        public static BannerContentView.EventListener getComponentListener(Builder builder) {
            return builder.componentListener;
        }

        public static TapBannerAd.BannerInteractionListener getInteractionListener(Builder builder) {
            return builder.interactionListener;
        }
    }

    /**
     * Reruns shake setup only while a guide exists, the host is attached to a window and the ad
     * still supports shake. It restarts the guide and resyncs the sensors only if the guide then
     * reports itself enabled, and every throw is swallowed.
     */
    public static void checkInteraction(BannerComponent component) {
        // 在视图状态变化时重新检查摇一摇状态
        try {
            if (component.interactionGuide != null && component.bannerView != null && component.bannerView.isAttachedToWindow()) {
                boolean canSupportShake = component.adInfo != null && component.adInfo.btnInteractionInfo != null && TriggerStyleUtils.isShakeSupported(component.adInfo.btnInteractionInfo);
                if (canSupportShake) {
                    if (component.componentListener != null) {
                        // A componentListener that is not an InteractionChecker throws here, and
                        // the catch then skips the whole check. While the download task is in
                        // state 2, the guide is left as is.
                        DownloadTask task = ((InteractionChecker) component.componentListener).config.downloadTask;
                        if (task != null && task.status == 2) {
                            return;
                        }
                    }
                    component.interactionGuide.startInteraction(component.adInfo);
                    if (component.interactionGuide.interactionEnabled) {
                        component.interactionGuide.syncSensors();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

}
