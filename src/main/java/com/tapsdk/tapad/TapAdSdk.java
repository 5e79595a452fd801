package com.tapsdk.tapad;

import android.content.Context;

/**
 * TapAd SDK 主入口类。
 * 通过 {@link #init(Context, TapAdConfig)} 初始化 SDK。
 */
public class TapAdSdk {

    /**
     * All static entry points forward to this one shared ITapAd instance.
     */
    private static final ITapAd tapAd = new TapAdSdkImpl();

    /**
     * @return 当前 SDK 版本号
     */
    public static int getVersion() {
        // PluginBundleManager.checkHostVerification hard-codes the same value to check bundle SDK
        // ranges, so change both together.
        return 50102004;
    }

    /**
     * 初始化 TapAd SDK。
     *
     * @param context 应用上下文
     * @param config  初始化配置
     */
    public static void init(Context context, TapAdConfig config) {
        // Every call is forwarded as-is to the shared instance; this class keeps no state of its
        // own.
        tapAd.init(context, config);
    }

    /**
     * 设置预跳转回调。
     *
     * @param mediaPreConversionHook 预跳转回调
     */
    public static void preJump(MediaPreConversionHook mediaPreConversionHook) {
        tapAd.preJump(mediaPreConversionHook);
    }

    /**
     * 设置媒体全局参数。
     *
     * @param key   参数 key
     * @param value 参数 value
     */
    public static void putMediaGlobalSettings(String key, String value) {
        tapAd.putMediaGlobalSettings(key, value);
    }
}
