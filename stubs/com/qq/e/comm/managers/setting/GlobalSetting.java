package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GDT's global settings: keeps what the app sets.
 */
public final class GlobalSetting {

    private static final Map<String, Object> SETTINGS = new HashMap<>();

    private GlobalSetting() {
    }

    public static synchronized Object get(String name) {
        return SETTINGS.get(name);
    }

    /**
     * These setters only store values in this stub, while the SDK applies them to what it collects
     * and requests.
     */
    public static synchronized void setAgreeReadDeviceId(boolean agree) {
        SETTINGS.put("agree_read_device_id", agree);
    }

    public static synchronized void setAgreeReadAndroidId(boolean agree) {
        SETTINGS.put("agree_read_android_id", agree);
    }

    public static synchronized void setEnableCollectAppInstallStatus(boolean enable) {
        SETTINGS.put("collect_app_install_status", enable);
    }

    public static synchronized void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        SETTINGS.put("privacy_info", info);
    }

    /** 0 personalised ads on, 1 off. */
    public static synchronized void setPersonalizedState(int state) {
        SETTINGS.put("personalized_state", state);
    }

    public static synchronized void setConvOptimizeInfo(Map<String, Boolean> info) {
        SETTINGS.put("conv_optimize_info", info);
    }

    public static synchronized void setChannel(int channel) {
        SETTINGS.put("channel", channel);
    }

    public static synchronized void setExtraUserData(Map<String, String> data) {
        SETTINGS.put("extra_user_data", data);
    }
}
