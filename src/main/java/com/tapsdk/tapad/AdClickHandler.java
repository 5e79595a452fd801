/*
 * Routes an ad click to the first of three outcomes that works: a deeplink, the download flow of a
 * download ad, or the ad's jump URL. The download flow reads the ad's AdConfig controller state
 * and drives it. The URL path either starts an external view intent or shows LandingPageDialog
 * with the ad's tracking and app details.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;

/**
 * What a click on an ad opens: its deeplink when the app that takes it is there, else for a
 * download ad the app or its download, else its landing page.
 */
public final class AdClickHandler {

    /**
     * viewClick picks the ad's view interaction, otherwise its button interaction.
     */
    public static void handleClick(Activity activity, boolean viewClick, AdInfo adInfo, AdConfig downloads) {
        InteractionInfo info = viewClick ? adInfo.viewInteractionInfo : adInfo.btnInteractionInfo;
        if (activity == null || info == null) {
            return;
        }
        String packageName = adInfo.appInfo != null ? adInfo.appInfo.packageName : null;
        // Installed only counts when the ad names a package.
        boolean installed = !TextUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(activity, packageName);
        // The deeplink is tried when its app is installed or the ad names no package, so a named
        // but uninstalled app skips the link and goes to the download flow.
        if (!TextUtils.isEmpty(info.deepLink) && (installed || TextUtils.isEmpty(packageName))) {
            HashMap<String, String> params = new HashMap<>();
            params.put("open_mode", "1");
            // The monitor URLs are reported with open_mode 1 before the attempt, whether or not
            // the deeplink then opens.
            MonitorUrlReporter.report(adInfo.openDeeplinkMonitorUrls, params, adInfo.getOpenDeepLinkMonitorHeaderListWrapper());
            if (DeepLinkHelper.openDeepLink(activity, info, adInfo, installed ? packageName : null)) {
                return;
            }
        }
        // Type 1 with a package always ends in this branch, even with no controller, so such a
        // click never reaches the jump URL.
        if (info.interactionType == 1 && !TextUtils.isEmpty(packageName)) {
            if (installed && AdActionHelper.openInstalledApp(activity, adInfo)) {
                return;
            }
            if (downloads != null) {
                int state = downloads.getState();
                // With AdConfig's states: 4 installs the downloaded APK, 3 sends a pause action
                // that AdConfig turns into a resume, 2 does nothing while downloading, and 1 or 5
                // start a download.
                if (state == 4) {
                    downloads.dispatch(new AdConfig.BannerEventInfo(adInfo));
                } else if (state == 3) {
                    downloads.dispatch(new AdConfig.PauseDownloadAction());
                } else if (state != 2) {
                    downloads.dispatch(new AdConfig.StartDownloadAction(adInfo));
                }
            }
            return;
        }
        openUrl(activity, info.jumpUrl, adInfo);
    }

    public static void openUrl(Activity activity, String url) {
        openUrl(activity, url, null);
    }

    /**
     * An http(s) URL opens in the landing page, in the browser when the ad asks for it (default
     * open-web mode 1); another scheme goes to the app that takes it.
     */
    public static void openUrl(Activity activity, String url, AdInfo adInfo) {
        if (ActivityUtils.isInvalid(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        boolean web = url.startsWith("http://") || url.startsWith("https://");
        if (!web || (adInfo != null && adInfo.getDefaultOpenWebMode() == 1)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.getMessage();
            }
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        if (adInfo != null) {
            // request_id is empty when the ad has no track-back data.
            args.putString("request_id", adInfo.trackBackData != null ? adInfo.trackBackData.requestId : "");
            args.putString("track_id", adInfo.trackId);
            args.putBoolean("track_landing", true);
            if (adInfo.appInfo != null) {
                args.putString("package_name", adInfo.appInfo.packageName);
                args.putString("app_name", adInfo.appInfo.appName);
                args.putString("apk_md5", adInfo.appInfo.apkMd5);
                args.putLong("apk_size", adInfo.appInfo.apkSize);
                args.putInt("apk_verify_type", adInfo.appInfo.verifyType);
            }
        }
        LandingPageDialog dialog = new LandingPageDialog();
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "LandingPageDialog");
    }
}
