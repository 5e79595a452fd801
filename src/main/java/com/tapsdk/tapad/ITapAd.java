/*
 * The operations the SDK implementation exposes: init with a context and a config, preJump with a
 * hook, and setting global key-value settings.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * The SDK behind TapAdSdk's statics.
 */
public interface ITapAd {
    void init(Context context, TapAdConfig config);

    void preJump(MediaPreConversionHook hook);

    void putMediaGlobalSettings(String key, String value);
}
