/*
 * Limits how often ad calls for each ad format get through: a call returns false when it comes
 * sooner than the configured gap after the last accepted one. Both entry points first read the
 * remote flag ad_show_debounce_switch, whose default is false, and let every call through while it
 * is off. tryAcquireKey keeps its own timestamps per format and key and uses debounceMs.
 * tryAcquireAd uses intervalMs and records either per format or per format and key, and a keyed
 * call also refreshes the per-format time. All timestamps live in static concurrent maps shared by
 * every caller.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告防抖管理器，按广告类型或 key 限制两次调用的间隔时间
 */
public final class AdDebounce {
    
    // 按广告类型的间隔时间（毫秒）
    public static final ConcurrentHashMap<AdFormat, Long> intervalMs = new ConcurrentHashMap<>();
    
    // 按广告类型的防抖时间（毫秒）
    public static final ConcurrentHashMap<AdFormat, Long> debounceMs = new ConcurrentHashMap<>();

    // 以广告类型作为记录
    public static final ConcurrentHashMap<AdFormat, Long> lastShowTimes = new ConcurrentHashMap<>();

    // 以 广告类型_key 为记录
    public static final ConcurrentHashMap<String, Long> lastAdTimes = new ConcurrentHashMap<>();

    // 以key为记录防抖
    public static final ConcurrentHashMap<String, Long> lastKeyTimes = new ConcurrentHashMap<>();
    
    static {
        // 设置默认间隔时间（500ms）
        intervalMs.put(AdFormat.InterstitialAd, 500L);
        // Only these three formats get entries; a format missing from either map falls back to the
        // 500 ms literal inside the acquire methods.
        intervalMs.put(AdFormat.RewardedAd, 500L);
        intervalMs.put(AdFormat.SplashAd, 500L);
        
        // 设置默认防抖时间（500ms）
        debounceMs.put(AdFormat.InterstitialAd, 500L);
        debounceMs.put(AdFormat.RewardedAd, 500L);
        debounceMs.put(AdFormat.SplashAd, 500L);
    }
    
    /**
     * 按 key 防抖，key 为空时直接放行
     */
    public static boolean tryAcquireKey(AdFormat adType, String key) {
        // A null or empty key skips throttling entirely, even with the switch on, and stores no
        // timestamp.
        if (key == null || key.isEmpty()) {
            return true;
        }

        // Read on each call; with the false default, throttling stays off unless the flag is set
        // to true.
        boolean debounceSwitch = RemoteConfig.getBoolean("ad_show_debounce_switch", false);
        if (!debounceSwitch) {
            return true;
        }

        long now = System.currentTimeMillis();
        // A composite key such as RewardedAd_home keeps the same caller key separate for each
        // format.
        String eventKey = adType.name() + "_" + key;
        // 以key为记录防抖
        Long lastKeyShowTime = lastKeyTimes.get(eventKey);
        if (lastKeyShowTime != null) {
            Long effectiveDebounceMs = debounceMs.get(adType);
            long minDebounceMs = effectiveDebounceMs != null ? effectiveDebounceMs : 500L;
            // Example: last accepted at 1000 ms, now 1300 ms, gap 500: 300 < 500, so the call is
            // rejected and the time is not stored, so the window counts from the last accepted
            // call, not the last attempt.
            if (now - lastKeyShowTime < minDebounceMs) {
                adType.name();
                return false;
            }
        }

        lastKeyTimes.put(eventKey, now);

        return true;
    }
    
    /**
     * 按 key（为空时按广告类型）检查间隔时间限制
     */
    public static boolean tryAcquireAd(AdFormat adType, String key) {
        // Without a key, throttling is per format, using intervalMs and lastShowTimes.
        if (key == null || key.isEmpty()) {
            // 开关
            boolean debounceSwitch = RemoteConfig.getBoolean("ad_show_debounce_switch", false);
            if (!debounceSwitch) {
                return true;
            }
            long now = System.currentTimeMillis();
            // 根据广告类型防抖处理
            Long lastShowTime = lastShowTimes.get(adType);
            if (lastShowTime != null) {
                // 按广告类型的间隔时间限制
                Long effectiveIntervalMs = intervalMs.get(adType);
                long minIntervalMs = effectiveIntervalMs != null ? effectiveIntervalMs : 500L;
                // With the 500 ms default: last at 2000, a call at 2499 is rejected (499 < 500); a
                // call at 2500 is accepted and becomes the new last time.
                if (now - lastShowTime < minIntervalMs) {
                    adType.name();
                    return false;
                }
            }
            
            lastShowTimes.put(adType, now);
            return true;
        }
        
        // 开关
        boolean debounceSwitch = RemoteConfig.getBoolean("ad_show_debounce_switch", false);
        if (!debounceSwitch) {
            return true;
        }
        
        long now = System.currentTimeMillis();
        String eventKey = adType.name() + "_" + key;
        // The keyed path reads lastAdTimes, which is separate from lastKeyTimes, so tryAcquireKey
        // and this method never throttle each other's keys.
        Long lastAdTime = lastAdTimes.get(eventKey);

        // 按 key 的间隔时间限制
        if (lastAdTime != null) {
            Long effectiveIntervalMs = intervalMs.get(adType);
            long minIntervalMs = effectiveIntervalMs != null ? effectiveIntervalMs : 500L;
            if (now - lastAdTime < minIntervalMs) {
                adType.name();
                return false;
            }
        }

        // Also stamping the format time means an unkeyed call for this format within the gap is
        // rejected; unkeyed calls, in turn, never touch lastAdTimes.
        lastAdTimes.put(eventKey, now);
        // 根据广告类型防抖处理
        lastShowTimes.put(adType, now);

        return true;
    }
}
