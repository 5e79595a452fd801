package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the compliance facts of a Pangle app ad.
 */
public interface ComplianceInfo {
    String getAppName();

    String getAppVersion();

    String getDeveloperName();

    String getPrivacyUrl();

    String getFunctionDescUrl();

    String getPermissionUrl();
}
