/*
 * Carries the media's init settings as public fields that the rest of the SDK reads directly. Only
 * the media global settings sit behind accessors, held as a volatile read-only snapshot.
 */
package com.tapsdk.tapad;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the media hands to TapAdSdk.init: its id and key (64 characters or more: the first 32 key
 * the request cipher, the rest the answer cipher), the privacy controller, channels, the extra
 * data (a JSON array of {name, value}) and the Ionia settings.
 */
public class TapAdConfig {
    public long mMediaId;
    public String mMediaName;
    public String mMediaKey;
    public String mMediaVersion;
    public boolean mIsDebug;
    public String mTapClientId;
    /**
     * Defaults to the allow-everything controller, so a config that sets none still answers the
     * privacy checks.
     */
    public TapAdCustomController mCustomController = new TapAdCustomController();
    public String data = "";
    public String gameChannel;
    public String aggregationChannel;
    /**
     * A plain mutable map, kept apart from the snapshot that the setter below replaces.
     */
    public Map<String, String> initialMediaGlobalSettings = new HashMap<>();
    public String ioniaBaseUrl;
    public String ioniaResolvePath;
    public String ioniaEnrichPath;
    public String ioniaAssetPath;
    public String ioniaModuleName;
    public Boolean ioniaIdentityEnabled;
    public Boolean ioniaResolveEnabled;
    public Boolean ioniaEnrichEnabled;
    /** Whether ads may take a shake of the phone as a click; the ad's own style decides too. */
    public boolean shakeEnabled = true;

    /**
     * Replaced as a whole rather than changed in place, and volatile, so a reader on another
     * thread sees either the old map or the new one complete.
     */
    private volatile Map<String, String> mediaGlobalSettings = Collections.emptyMap();

    public Map<String, String> getMediaGlobalSettingsMap() {
        return mediaGlobalSettings;
    }

    public void setMediaGlobalSettings(Map<String, String> settings) {
        // The input is copied and then wrapped read-only, so later changes to the caller's map
        // cannot reach it and the getter cannot be written through; null becomes an empty map.
        this.mediaGlobalSettings = settings == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(settings));
    }
}
