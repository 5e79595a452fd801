/*
 * Public face of a self-rendered native feed ad. It holds the network-specific
 * DirichletNativeFeedInnerAd, registers itself as that ad's outer ad, and exposes the ad's content
 * so the app can lay it out itself. That content is the title, description, icon, images, score,
 * APK size and compliance info. Download confirm and cancel go to the inner ad's listener, while
 * resume and pause go to the inner ad directly. registerViewForInteraction checks the app's views
 * against the container before the inner ad wires them up. Bidding, extra info and destroy are
 * forwarded unchanged.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.List;
import java.util.Map;

/**
 * 自渲染广告
 */
public class DirichletNativeFeedAd extends ABDirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> {

    /**
     * Set in the constructor; only the four download methods check it for null.
     */
    DirichletNativeFeedInnerAd ad;

    public DirichletNativeFeedAd(DirichletNativeFeedInnerAd ad) {
        super(ad);
        this.ad = ad;
        this.ad.setOuterAd(this);
    }

    /**
     * The confirmation is reported to the inner ad's listener, not to the ad itself.
     */
    public void confirmDownload() {
        if (this.ad != null) {
            this.ad.getListener().onDownloadConfirm(this.ad);
        }
    }

    public void cancelDownload() {
        if (this.ad != null) {
            this.ad.getListener().onDownloadCancel(this.ad);
        }
    }

    public void resumeDownload() {
        if (this.ad != null) {
            this.ad.resumeDownload();
        }
    }

    public void pauseDownload() {
        if (this.ad != null) {
            this.ad.pauseDownload();
        }
    }

    /**
     * Unlike the download methods, this and the remaining forwards assume ad is non-null.
     */
    public void setIsSelfDoubleWindow(boolean isSelfDoubleWindow) {
        this.ad.setIsSelfDoubleWindow(isSelfDoubleWindow);
    }

    public void setLogoLayoutParams(FrameLayout.LayoutParams logoLayoutParams) {
        this.ad.setLogoLayoutParams(logoLayoutParams);
    }

    public float getScore() {
        return this.ad.getScore();
    }

    public long getAdApkSizeBytes() {
        return this.ad.getApkSizeBytes();
    }

    @Deprecated
    public String getApkSize() {
        return this.ad.getApkSize();
    }

    public ComplianceInfo getComplianceInfo() {
        return this.ad.getComplianceInfo();
    }

    public View getAdView() {
        return this.ad.getAdView();
    }

    public String getTitle() {
        return this.ad.getTitle();
    }

    public String getDescription() {
        return this.ad.getDescription();
    }

    public String getIconUrl() {
        return this.ad.getIconUrl();
    }

    public List<ImageInfo> getImageInfoList() {
        return this.ad.getImageInfoList();
    }

    public int getImageMode() {
        return this.ad.getImageMode();
    }

    public int getInteractionType() {
        return this.ad.getInteractionType();
    }

    /**
     * Synchronized on this outer ad, so two registrations never interleave. A null or finishing
     * activity makes it return silently, which drops a late call made after the screen closes. A
     * RuntimeException is thrown when both view lists are null or empty. For example, an empty
     * clickViews with one creative view passes. container must be non-null.
     */
    public synchronized void registerViewForInteraction(Activity activity, DirichletAdNativeContainer container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        boolean isClickViewsNotEmpty = clickViews != null && !clickViews.isEmpty();
        boolean isCreativeViewsNotEmpty = creativeViews != null && !creativeViews.isEmpty();

        if (!isClickViewsNotEmpty && !isCreativeViewsNotEmpty) {
            throw new RuntimeException("clickViews 或 creativeViews 至少传入一个");
        }

        // Both lists are checked with the same container method, including a list that is null or
        // empty, since only one of them has to hold views.
        if (!container.areAllClickViewsInContainer(clickViews)) {
            throw new RuntimeException("clickViews 中存在不在 container 中的 View");
        }

        if (!container.areAllClickViewsInContainer(creativeViews)) {
            throw new RuntimeException("creativeViews 中存在不在 container 中的 View");
        }

        // The inner ad receives the registration only after all three checks pass.
        this.ad.registerViewForInteraction(activity, container, clickViews, creativeViews, listener);
    }

    public void setDownloadListener(DirichletAppDownloadListener l) {
        this.ad.setDownloadListener(l);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.ad.setVideoAdListener(listener);
    }

    public void destroy() {
        this.ad.destroy();
    }

    public void win(long myPriceCPM) {
        ad.win(myPriceCPM);
    }

    public void loss(long winnerPrice, String payType, String levelTag) {
        ad.loss(winnerPrice, payType, levelTag);
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return this.ad.getDirichletExtraInfo();
    }

    /**
     * onDownloadWindowConfirm has an empty default, so an implementation needs only the click and
     * show callbacks.
     */
    public interface AdInteractionListener {
        void onAdClick(View view, DirichletNativeFeedAd ad);

        void onAdShow(DirichletNativeFeedAd ad);

        default void onDownloadWindowConfirm(DirichletNativeFeedAd ad) {
        }
    }

    /**
     * Each callback gets the outer ad, so one listener can serve several native ads.
     */
    public interface VideoAdListener {
        /**
         * 开始播放时回调
         */
        void onVideoStart(DirichletNativeFeedAd ad);

        /**
         * 视频播放器准备就绪时回调
         */
        void onVideoPrepared(DirichletNativeFeedAd ad);

        /**
         * 暂停播放时回调
         */
        void onVideoPause(DirichletNativeFeedAd ad);

        /**
         * 视频播放出错时回调
         */
        void onVideoError(DirichletNativeFeedAd ad, int errorCode, String errorMessage);
    }

}
