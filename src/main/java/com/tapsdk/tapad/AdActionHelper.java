package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * What an ad's button does.
 */
public final class AdActionHelper {
    /** True when the button downloads the promoted app. */
    public static boolean isDownloadAd(AdInfo adInfo) {
        return adInfo != null && adInfo.btnInteractionInfo != null
                && adInfo.btnInteractionInfo.interactionType == InteractionTypeEnum.InteractionType_appDownload.number;
    }
}
