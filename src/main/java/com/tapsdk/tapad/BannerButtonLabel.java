/*
 * Picks a small integer state for the banner's call-to-action and turns it into display text.
 * buttonState checks, in order, whether the ad is a download ad, whether its package is installed,
 * what the tracker reports and whether a cached APK is valid. buttonText passes that state through
 * StateOrdinals before choosing a string resource, so its cases are ordinals rather than the raw
 * state numbers.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Computes the CTA button label for the floating banner based on download
 * state, APK cache validity, and package installation status.
 */
public final class BannerButtonLabel {
    public final Context context;
    public final AdInfo adInfo;
    /**
     * May be null; the tracker step is then skipped and progress counts as 0.
     */
    public final AdConfig downloadTracker;

    public BannerButtonLabel(Context context, AdConfig downloadTracker,
                      AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
        this.downloadTracker = downloadTracker;
    }

    /**
     * True only for interaction type 1 with an app package name; any null link on the way gives
     * false.
     */
    public final boolean isDownloadable() {
        if (adInfo == null || adInfo.btnInteractionInfo == null) return false;
        if (adInfo.btnInteractionInfo.interactionType != 1) return false;
        return adInfo.appInfo != null && adInfo.appInfo.packageName != null;
    }

    public final int buttonState() {
        if (!isDownloadable()) return 7;
        if (isDownloadable() && PackageUtils.isPackageInstalled(context, adInfo.appInfo.packageName)) {
            return 1;
        }
        // Tracker ordinals 1 to 4 become states 3 to 6; any other ordinal falls through to the
        // cache check, giving 5 for a valid cached APK and 2 otherwise.
        if (downloadTracker != null) {
            switch (StateOrdinals.ordinal(downloadTracker.getState())) {
                case 1: return 3;
                case 2: return 4;
                case 3: return 5;
                case 4: return 6;
                default: break;
            }
        }
        return isDownloadable() && ApkFileValidator.isCachedApkValid(context, adInfo)
                ? 5 : 2;
    }

    /**
     * Derives the CTA button label from current download tracker + APK cache state.
     */
    public final String buttonText() {
        switch (StateOrdinals.ordinal(buttonState())) {
            case 0: return context.getString(R.string.tapad_banner_open);
            case 1: {
                // The size-aware label needs both a positive byte size and a non-blank size text;
                // if either is missing the plain download label is used.
                if (adInfo.appInfo.apkSize <= 0
                        || !StringUtils.hasText(adInfo.appInfo.appSize)) {
                    return context.getString(R.string.tapad_banner_download);
                }
                return String.format(context.getString(R.string.tapad_banner_download_with_size),
                        adInfo.appInfo.appSize);
            }
            case 2: {
                int progress = downloadTracker != null ? downloadTracker.getProgress() : 0;
                // A progress of 42 shows as "42%"; 0 or less shows the new-download label.
                return progress > 0
                        ? String.valueOf(progress) + "%"
                        : context.getString(R.string.tapad_banner_new_download);
            }
            case 3: return context.getString(R.string.tapad_banner_continue_download);
            case 4: return context.getString(R.string.tapad_banner_install);
            case 5: return context.getString(R.string.tapad_banner_download);
            case 6: {
                // The ad's own button name wins when it is non-empty.
                return (adInfo.btnName == null || adInfo.btnName.length() <= 0)
                        ? context.getString(R.string.tapad_banner_open)
                        : adInfo.btnName;
            }
            default:
                return context.getString(R.string.tapad_banner_download);
        }
    }
}
