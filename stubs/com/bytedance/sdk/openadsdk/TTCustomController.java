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

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public java.util.Map<String, Object> userPrivacyConfig() {
        return null;
    }
}
