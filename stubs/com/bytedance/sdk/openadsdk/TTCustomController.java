package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's privacy controller: the app overrides what the SDK may use.
 */
public abstract class TTCustomController {

    public boolean alist() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }
}
