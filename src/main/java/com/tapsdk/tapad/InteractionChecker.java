/*
 * Tells a banner whether it may react to interaction, using the presenter's ad info and download
 * task. With no task, only ads that AdActionHelper.isDownloadAd accepts may interact.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * 根据 Config 的状态判断当前是否可以交互
 */

public final class InteractionChecker implements BannerContentView.EventListener {

    public final AdPresenter config;

    public InteractionChecker(AdPresenter config) {
        this.config = config;
    }


    @Override
    public final boolean canInteract() {
        DownloadTask downloadTask = config.downloadTask;
        if (downloadTask == null) {
            return AdActionHelper.isDownloadAd(config.adInfo);
        }

        AdInfo info = config.adInfo;
        if (AdActionHelper.isDownloadAd(info) && info != null && info.btnInteractionInfo != null) {
            // Only a download ad with button interaction info is gated by task status; every other
            // ad is allowed.
            return downloadTask.status != 2;
        }
        return true;
    }

}
