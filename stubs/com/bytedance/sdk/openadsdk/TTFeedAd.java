package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Pangle feed ad the app renders itself.
 */
public interface TTFeedAd extends TTNativeAd {
    Map<String, Object> getMediaExtraInfo();

    TTImage getIcon();

    List<TTImage> getImageList();

    String getTitle();

    String getDescription();

    long getAppSize();

    /** 4 for an app download. */
    int getInteractionType();

    /** 5 and 15 for video. */
    int getImageMode();

    int getAppScore();

    ComplianceInfo getComplianceInfo();

    void setActivityForDownloadApp(Activity activity);

    Bitmap getAdLogo();

    void registerViewForInteraction(ViewGroup container, List<View> imageViews, List<View> clickViews, List<View> creativeViews,
                                    List<View> directDownloadViews, View dislikeView, AdInteractionListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void setVideoAdListener(VideoAdListener listener);

    View getAdView();

    TTImage getVideoCoverImage();

    DownloadStatusController getDownloadStatusController();

    void destroy();

    interface DownloadStatusController {
        void changeDownloadStatus();
    }

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
