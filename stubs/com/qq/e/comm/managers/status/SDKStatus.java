package com.qq.e.comm.managers.status;

/**
 * Stand-in for GDT's SDK status: the integrated SDK version.
 */
public final class SDKStatus {

    private SDKStatus() {
    }

    public static String getIntegrationSDKVersion() {
        return "4.690.1560";
    }
}
