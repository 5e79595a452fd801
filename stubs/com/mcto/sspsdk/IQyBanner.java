package com.mcto.sspsdk;

import android.view.View;

/**
 * Stand-in for an iQIYI banner.
 */
public interface IQyBanner extends IQyAd {
    void setBannerInteractionListener(IAdInteractionListener listener);

    View getBannerView();

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRenderSuccess();

        void onAdStart();

        void onAdStop();

        void onAdComplete();

        void onAdPlayError();
    }
}
