/*
 * Parses the notification part of a reward popup template into one setting.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

/**
 * The in-app notification of a reward ad's popup template ("notification" in
 * reward_popup_template): where it slides in.
 */
public final class NotificationConfig {
    public int topMarginDp = 20;

    public static NotificationConfig fromJson(JSONObject json) {
        NotificationConfig config = new NotificationConfig();
        // A missing top_margin keeps 20 dp; json must not be null.
        config.topMarginDp = json.optInt("top_margin", config.topMarginDp);
        return config;
    }
}
