package com.mcto.sspsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for an iQIYI self-rendered ad.
 */
public interface IQyNativeAd extends IQyAd {
    IQyAppComplianceInfo getAppComplianceInfo();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView,
                                    IQyNativeAdInteractionListener listener);

    void setDownloadListener(IQyAppDownloadListener listener);

    void setAppVideoAdListener(IQyVideoAdListener listener);

    QyImage getIcon();

    QyImage getCoverImage();

    String getTitle();

    String getDspName();

    /** 0 web page, 11 app download, 14 deep link. */
    int getClickThroughType();

    View getAdView();

    interface IQyNativeAdInteractionListener {
        void onAdClicked(View view, IQyNativeAd ad);

        void onAdButtonClick(View view, IQyNativeAd ad);

        void onAdShow(IQyNativeAd ad);

        void onAdClose(IQyNativeAd ad);
    }

    interface IQyVideoAdListener {
        void onVideoLoad(IQyNativeAd ad);

        void onVideoError(IQyNativeAd ad, int what, int extra);

        void onVideoAdStartPlay(IQyNativeAd ad);

        void onVideoAdPaused(IQyNativeAd ad);

        void onVideoAdContinuePlay(IQyNativeAd ad);

        void onProgressUpdate(IQyNativeAd ad, long current, long total);

        void onVideoAdComplete(IQyNativeAd ad);
    }
}
