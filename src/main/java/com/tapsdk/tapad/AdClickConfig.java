/*
 * Parses an ad's extra JSON into the home-screen shortcut settings, returning the shared DEFAULT
 * when the text is not a JSON object.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The "add to home screen" guide an ad can carry in its extra JSON ("shortcut_*" keys): whether
 * it is on, the icon shown for it, and the shortcut it pins (id, label, icon, target and how long
 * to wait for the launcher). Absent keys keep the defaults; DEFAULT is the guide switched off.
 */
public final class AdClickConfig {
    public static final AdClickConfig DEFAULT = new AdClickConfig();

    public boolean enabled;
    public String iconUrl;
    public String channel;
    public String token;
    public String region;
    public String cacheKey;
    public long timeoutMs = 45000;
    public boolean gzip;
    public String secret;
    public String salt;
    public final ArrayList interceptors = new ArrayList();

    public static AdClickConfig from(String extra) {
        JSONObject json;
        try {
            // A null or malformed extra throws here and yields DEFAULT, with enabled false and the
            // 45000 ms timeout.
            json = new JSONObject(extra);
        } catch (Exception e) {
            return DEFAULT;
        }
        AdClickConfig config = new AdClickConfig();
        config.enabled = json.optBoolean("shortcut_enable", false);
        config.iconUrl = json.optString("shortcut_guide_icon_url", null);
        // These fields hold shortcut data: channel the shortcut id, token its label, region its
        // icon URL and cacheKey its target URL.
        config.channel = json.optString("shortcut_id", null);
        config.token = json.optString("shortcut_label", null);
        config.region = json.optString("shortcut_icon_url", null);
        config.cacheKey = json.optString("shortcut_target_url", null);
        // The default 45000 stays when shortcut_timeout_ms is absent or not a number.
        config.timeoutMs = json.optLong("shortcut_timeout_ms", config.timeoutMs);
        return config;
    }
}
