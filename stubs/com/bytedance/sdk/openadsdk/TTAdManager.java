package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle's ad manager.
 */
public class TTAdManager {

    /** The version the mediation's CSJ adapter was made for. */
    public String getSDKVersion() {
        // A fixed string in this stub; Pangle's manager reports the version of the SDK actually
        // bundled.
        return "7.6.1.2";
    }

    public TTAdNative createAdNative(Context context) {
        return new AdNativeImpl(context);
    }
}
