/*
 * A read-only contract in which implementers supply each app detail and link as a string for the
 * feed ad to display.
 */
package com.tapsdk.tapad;

/**
 * The app facts a feed ad must show for compliance.
 */
public interface ComplianceInfo {
    String getAppName();

    String getAppVersion();

    String getDeveloperName();

    String getPermissionUrl();

    String getPrivacyUrl();

    String getFunctionDescUrl();

    String getAdLogIconUrl();
}
