/*
 * Keeps one banner's state between builds and frees it. The constructor keeps both the application
 * context and a weak reference to the given context. PresenterListener reads the running task from
 * DownloadCoordinator's parallelTasks under the config's key when a download starts, and clears it
 * when the download completes or fails. release detaches everything, and touches the controller's
 * callbacks and ad only if configCreated says this presenter made the controller.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

/**
 * What a template banner holds between its builds: the ad, its download controller (made once,
 * from the context the ad was loaded with), the component and view that show it, and the
 * download task running for it.
 */
public final class AdPresenter {

    /** Keeps the download task of the ad's app at hand while it downloads. */
    public static final class PresenterListener implements AdConfig.BannerEventListener {
        public final AdPresenter presenter;

        public PresenterListener(AdPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onDownloadStart() {
            AdConfig config = presenter.adConfig;
            Context context = presenter.contextRef.get();
            // With no config key, or once the original context has been collected, no task is
            // looked up and downloadTask keeps its old value.
            if (config != null && config.key != null && context != null) {
                presenter.downloadTask = DownloadCoordinator.getInstance(context).parallelTasks.get(config.key);
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onDownloadPause() {
        }

        @Override
        public void onDownloadComplete() {
            presenter.downloadTask = null;
        }

        @Override
        public void onDownloadError() {
            presenter.downloadTask = null;
        }

        @Override
        public void onInstalled() {
        }
    }

    public final Context context;
    public final WeakReference<Context> contextRef;
    public final AdInfo adInfo;
    public AdConfig adConfig;
    /**
     * Only when this is true does release clear the controller's callbacks and ad; a reused
     * controller is left as it is.
     */
    public boolean configCreated;
    public PresenterListener listener;
    public BannerComponent bannerComponent;
    public BannerViewHolder viewHolder;
    /**
     * Volatile, so a write from one thread is seen by the next read on any thread.
     */
    public volatile DownloadTask downloadTask;

    public AdPresenter(Context context, AdInfo adInfo) {
        this.context = context == null ? null : context.getApplicationContext();
        this.contextRef = new WeakReference<>(context);
        this.adInfo = adInfo;
    }

    /** Binds a controller made before to this ad again. */
    public final void reuseConfig(AdConfig config) {
        adConfig = config;
        // Compared by identity; setAdInfo is called only when the controller holds a different
        // object.
        if (config.adInfo != adInfo) {
            config.setAdInfo(adInfo);
        }
    }

    public final void release() {
        if (adConfig != null && configCreated) {
            adConfig.callbacks.clear();
            adConfig.setAdInfo(null);
        }
        adConfig = null;
        configCreated = false;
        bannerComponent = null;
        viewHolder = null;
        downloadTask = null;
    }
}
