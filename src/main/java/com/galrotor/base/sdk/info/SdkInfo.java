/*
 * Keeps SDK run information as key–value strings in one process-wide map that any module may read
 * or write from any thread.
 */
package com.galrotor.base.sdk.info;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 运行信息（版本、guid、激活码、渠道等），各模块按键读写
 */
public enum SdkInfo {
    INSTANCE;

    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    /**
     * "" for a key that was never set.
     */
    public String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * A null value removes the key.
     */
    public void set(String key, String value) {
        // ConcurrentHashMap accepts no null values, hence the removal; a null key would throw here
        // and in get.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
