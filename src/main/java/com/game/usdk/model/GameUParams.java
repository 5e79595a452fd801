/*
 * Copies the given entries into its own map, so later changes to the source map do not show here.
 * A null source gives an empty parameter set.
 */
package com.game.usdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * config_sdk.properties 中的参数
 */
public class GameUParams {
    private final Map<String, String> params = new HashMap<>();

    public GameUParams(Map<String, String> configs) {
        if (configs != null) {
            params.putAll(configs);
        }
    }

    /**
     * @return 参数值，未配置时为空串
     */
    public String getString(String key) {
        // A missing key or null value returns an empty string; other values come back trimmed, so
        // "  abc " becomes "abc".
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }
}
