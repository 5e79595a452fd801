package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;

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

    /** Opens the promoted app when it is installed; false when it is not or cannot be started. */
    public static boolean openInstalledApp(Activity activity, AdInfo adInfo) {
        if (activity == null || adInfo == null || adInfo.appInfo == null) {
            return false;
        }
        Intent launch = PackageUtils.getLaunchIntent(activity, adInfo.appInfo.packageName);
        if (launch == null) {
            return false;
        }
        try {
            activity.startActivity(launch);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
