package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;

import com.tapsdk.tapad.AdConfig;
import com.tapsdk.tapad.DownloadManager;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.WavesBannerListener;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Banner style 2: the style 1 card in a pale wave colour, whose bar fills once the download is
 * past its first tenth.
 */
public class WavesBannerView extends TrainBannerView {
    public AdConfig downloadHandler;
    public AdInfo downloadTarget;

    public WavesBannerView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8F6EE);
    }

    @Override
    public void bind(Activity activity, AdInfo adInfo, TapBannerAd.BannerInteractionListener listener) {
        super.bind(activity, adInfo, listener);
        downloadHandler = downloadManager;
        downloadTarget = adInfo;
    }

    @Override
    public DownloadManager.DownloadStateListener createDownloadListener() {
        return new WavesBannerListener(this);
    }

    public void updateDownloadState() {
        refreshState();
    }
}
