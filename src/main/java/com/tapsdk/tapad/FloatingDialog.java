/*
 * Shows a Lottie overlay for an ad over an activity. AdOverlayBuilder gathers the activity, an
 * optional parent view, the scene, tracking ids, ad data and listeners, and build passes them to
 * the constructor, which keeps the activity and parent through weak references. show parses the
 * overlay config from the AdInfo on first use and caches it, then creates a
 * LottieOverlayController, copies the settings into it and shows it. dismiss detaches and releases
 * that controller's overlay view and clears its references.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayController;
import com.tapsdk.tapad.internal.ui.overlay.LottieOverlayView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 悬浮对话框类, 负责显示浮层广告动画
 * 通过 {@link AdOverlayBuilder} 构建, {@link #show()} 展示, {@link #dismiss()} 关闭。
 */
public final class FloatingDialog {
    /**
     * Weak references let the activity and parent be collected; show checks the activity again on
     * every call.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<ViewGroup> parentRef;
    public final String adScene;
    public final String trackId;
    public final String trackBackId;
    public final AdInfo adInfo;
    public final BackInterceptor backInterceptor;
    public final LottieOverlayController.LottieOverlayListener overlayListener;
    // Lottie配置，首次展示时从AdInfo解析
    public LottieConfig lottieData;
    public LottieOverlayController overlayController;

    public FloatingDialog(AdOverlayBuilder builder) {
        this.activityRef = new WeakReference<>(builder.activity);
        // Without a parent this reference is null, and show then passes a null parent to the
        // controller.
        this.parentRef = builder.parent != null ? new WeakReference<>(builder.parent) : null;
        this.adScene = builder.adScene;
        this.trackId = builder.trackId;
        this.trackBackId = builder.trackBackId;
        this.adInfo = builder.adInfo;
        this.backInterceptor = builder.backInterceptor;
        this.lottieData = null;
        this.overlayListener = builder.overlayListener;
    }

    /**
     * 接口：返回键拦截器
     */
    public interface BackInterceptor {
        /**
         * 拦截返回键
         * 
         * @return true 表示消费返回键，false 表示不消费
         */
        boolean intercept();
    }

    /**
     * 构建器类，用于构建 FloatingDialog
     */
    public static final class AdOverlayBuilder {
        public ViewGroup parent;
        public String adScene;
        public String trackId;
        public String trackBackId;
        public AdInfo adInfo;
        public BackInterceptor backInterceptor;
        public LottieOverlayController.LottieOverlayListener overlayListener;
        public final Activity activity;

        public FloatingDialog build() {
            // 验证必需参数
            if (adScene == null || adScene.isEmpty()) {
                throw new IllegalStateException("adScene is required");
            }

            return new FloatingDialog(this);
        }

        public AdOverlayBuilder(Activity activity) {
            this.activity = activity;
        }

        public AdOverlayBuilder withAdInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
            // 从 AdInfo 中提取 trackId 和 trackBackId
            if (adInfo != null) {
                // trackId is always replaced with the ad's value, even a null one, while
                // trackBackId keeps any earlier value when the ad has no track-back data.
                this.trackId = adInfo.trackId;
                TrackBackData trackBackData = adInfo.trackBackData;
                if (trackBackData != null) {
                    this.trackBackId = trackBackData.requestId;
                }
            }
            return this;
        }
    }

    public FloatingDialog show() {

        Activity activity = activityRef.get();
        // A collected or finishing activity makes show do nothing but return this for chaining.
        if (activity == null || activity.isFinishing()) {
            return this;
        }

        LottieConfig config = lottieData;
        // The config is parsed once and cached; a null parse result is not cached, so the next
        // show tries again.
        if (config == null) {
            // 尝试从 AdInfo 获取 Lottie 配置
            JSONObject overlayJson = adInfo != null ? adInfo.getLottieOverlayJson() : null;
            config = overlayJson != null ? LottieConfig.parse(overlayJson) : null;
            lottieData = config;
        }

        if (config == null || !config.enabled) {
            return this;
        }

        ViewGroup parentLayout = parentRef != null ? parentRef.get() : null;

        // Each show builds and stores a new controller, and dismiss acts on the most recently
        // stored one.
        LottieOverlayController controller = new LottieOverlayController(activity, parentLayout);
        overlayController = controller;
        controller.config = config;
        controller.adScene = adScene;
        controller.trackId = trackId;
        controller.trackBackId = trackBackId;
        // The controller's listener is replaced only when one was supplied.
        if (overlayListener != null) {
            controller.listener = overlayListener;
        }
        controller.callback = createInternalBackInterceptor();
        controller.show();
        return this;
    }

    public void dismiss() {
        LottieOverlayController controller = overlayController;
        if (controller != null) {
            View view = controller.overlayView;
            // The view is removed from its parent before release, and the field is set to null.
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(controller.overlayView);
                }
                controller.overlayView.release();
                controller.overlayView = null;
            }
            controller.callback = null;
            controller.listener = null;
            controller.config = null;
            // With overlayController cleared, a second call to dismiss does nothing.
            overlayController = null;
        }
    }

    /**
     * 创建浮层回调，返回键交由外部拦截器处理
     */
    private LottieOverlayView.Callback createInternalBackInterceptor() {
        // The interceptor is captured when the callback is created; without one, back presses are
        // reported as not consumed.
        BackInterceptor callbackInterceptor = backInterceptor;

        return new LottieOverlayView.Callback() {
            @Override
            public boolean onBackPressed() {
                return callbackInterceptor != null ? callbackInterceptor.intercept() : false;
            }

            // Overlay clicks and dismiss notices are ignored by this callback.
            @Override
            public void onOverlayClick() {
            }

            @Override
            public void onDismiss(LottieOverlayView.DismissReason reason) {
            }
        };
    }
}
