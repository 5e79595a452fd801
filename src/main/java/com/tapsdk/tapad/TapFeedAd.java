/*
 * A feed ad is used in one of two ways. render with a FeedOption builds the SDK's own view, read
 * through getAdView, with the outcome reported to the express render listener. Otherwise the media
 * reads the title, images, score and app fields and passes its own views to
 * registerViewForInteraction. Video, download and bidding calls apply in both cases.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.List;
import java.util.Map;

/**
 * A loaded feed ad: rendered by the SDK's templates (express) or bound to the media's own views.
 */
public interface TapFeedAd {
    void render(FeedOption option);

    void render(Activity activity, FeedOption option);

    void setExpressRenderListener(ExpressRenderListener listener);

    View getAdView();

    /**
     * Views are passed in separate lists by role (click, creative, privacy, permission and
     * function), so each kind of tap can be told apart; the listener hears shows and clicks.
     */
    void registerViewForInteraction(ViewGroup parent, List<View> clickViews, List<View> creativeViews,
                                    List<View> privacyViews, List<View> permissionViews, List<View> functionViews,
                                    AdInteractionListener listener);

    /**
     * The same as the overload above, with the owning activity given explicitly.
     */
    void registerViewForInteraction(Activity owner, ViewGroup parent, List<View> clickViews, List<View> creativeViews,
                                    List<View> privacyViews, List<View> permissionViews, List<View> functionViews,
                                    AdInteractionListener listener);

    String getTitle();

    String getDescription();

    String getIconUrl();

    List<ImageInfo> getImageInfoList();

    int getImageMode();

    int getInteractionType();

    /**
     * The app size comes as display text here and as a byte count from getApkSizeBytes.
     */
    String getApkSize();

    long getApkSizeBytes();

    float getScore();

    ComplianceInfo getComplianceInfo();

    void setVideoOption(VideoOption option);

    void setVideoAdListener(VideoAdListener listener);

    /**
     * Hands starting and stopping playback to the media through startVideoPlay and stopVideoPlay.
     */
    void setVideoPlaySelfController(boolean selfController);

    void startVideoPlay();

    void stopVideoPlay();

    void openVideoVolume();

    void closeVideoVolume();

    void setVolumeVisible(boolean visible);

    /**
     * The listener receives the state changes of the promoted app, declared in
     * TapAppDownloadListener.
     */
    void setDownloadListener(TapAppDownloadListener listener);

    void setIsSelfDoubleWindow(boolean self);

    void confirmDownload();

    void cancelDownload();

    void closeDownloadFloatingDialog();

    AdClickPassiveListener getAdClickPassiveListener();

    Map<String, Object> getMediaExtraInfo();

    long getPrice();

    boolean isValid();

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);

    void dispose();

    interface AdInteractionListener {
        void onAdShow(TapFeedAd ad);

        /**
         * A callback separate from onAdShow; a listener implements both.
         */
        void onDistinctAdShow(TapFeedAd ad);

        void onAdClicked(View view, TapFeedAd ad);

        void onAdCreativeClick(View view, TapFeedAd ad);

        void onAdValidView(TapFeedAd ad);

        void onDownloadWindowConfirm(TapFeedAd ad);
    }

    interface VideoAdListener {
        void onVideoVolumeOpen(TapFeedAd ad);

        void onVideoVolumeClose(TapFeedAd ad);
    }

    /** Lets the media report a show or click of an ad it draws itself. */
    interface AdClickPassiveListener {
        void adPassiveShow();

        void adCreativePassiveClick();
    }
}
