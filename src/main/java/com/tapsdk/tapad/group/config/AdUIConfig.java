/*
 * Reads two UI options of a code bit from its extra JSON string, falling back to defaults whenever
 * the string is missing, empty or not valid JSON.
 */
package com.tapsdk.tapad.group.config;

import org.json.JSONObject;

/**
 * UI options of one code bit, from its extra JSON: where a self-rendered splash puts its close
 * button ("native_splash_close_position": 1 top right, 2 bottom left, else bottom right) and
 * whether shaking counts as a click ("shake").
 */
public class AdUIConfig {
    /**
     * Defaults to 3, the bottom-right case of the class comment, so a config that never parsed
     * still places the close button.
     */
    private int nativeSplashClosePosition = 3;
    private boolean shake;

    /**
     * Always returns a non-null config, never throws, and never returns null. Example:
     * {"shake":true} gives close position 3 and shake true, and "not json" gives 3 and false.
     */
    public static AdUIConfig getADUIConfig(String extraJson) {
        AdUIConfig config = new AdUIConfig();
        if (extraJson == null || extraJson.isEmpty()) {
            return config;
        }
        try {
            JSONObject json = new JSONObject(extraJson);
            config.nativeSplashClosePosition = json.optInt("native_splash_close_position", 3);
            config.shake = json.optBoolean("shake", false);
        } catch (Exception ignore) {
        }
        return config;
    }

    public int getNativeSplashClosePosition() {
        return nativeSplashClosePosition;
    }

    public boolean isShake() {
        return shake;
    }
}
