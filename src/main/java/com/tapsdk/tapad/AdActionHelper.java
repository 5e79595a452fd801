/*
 * Decides and runs what an ad's button or view does: it classifies download ads, launches the
 * promoted app when it is installed, and hands clicks to AdClickHandler together with the ad's
 * AdConfig download controller. The five-argument performAction picks the view or button
 * interaction. The three-argument one only reports whether a full-screen ad's activity is still
 * there.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/**
 * What an ad's button does.
 */
public final class AdActionHelper {
    /** True when the button downloads the promoted app. */
    public static boolean isDownloadAd(AdInfo adInfo) {
        // A missing ad or button interaction makes the ad count as no download ad.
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

    /** True when the ad carries a video or an image to show beside its text. */
    public static boolean shouldShowMedia(AdInfo adInfo) {
        return adInfo != null && adInfo.materialInfo != null
                && (!adInfo.materialInfo.videos.isEmpty() || !adInfo.materialInfo.images.isEmpty());
    }

    /**
     * Runs the action of a click on the ad, once: its button's interaction when button is set,
     * else its view's (a shake counts as a view click). The caller reports the click, with its
     * source and extras.
     */
    public static void performAction(Activity activity, AdInfo adInfo, AdConfig downloads, int clickSource,
                                     boolean button, boolean shake, Map<String, Object> clickExtra) {
        if (activity == null || adInfo == null) {
            return;
        }
        // The view interaction is used unless this is a plain button click: button true with shake
        // false picks the button's interaction, while button true with shake true picks the
        // view's.
        AdClickHandler.handleClick(activity, !button || shake, adInfo, downloads);
    }

    /**
     * A full-screen ad's answer to a click whose action the form above ran: true while its screen
     * is there, false when it is gone.
     */
    public static boolean performAction(Activity activity, AdConfig downloads, AdInfo adInfo) {
        // Only whether the activity is alive and not finishing, and the ad is non-null, decides
        // the answer.
        return activity != null && !activity.isFinishing() && adInfo != null;
    }
}
