/*
 * Holds an AdInfoSource that maps a download key to its ad and ad format; the helper itself only
 * stores it.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Looks up the ad and ad type behind a download key for the download reports.
 */
public final class DownloadEventHelper {

    public interface AdInfoSource {
        AdInfo infoOf(String key);

        AdFormat typeOf(String key);
    }

    public final AdInfoSource source;

    public DownloadEventHelper(AdInfoSource source) {
        this.source = source;
    }
}
