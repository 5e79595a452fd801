/*
 * Declares an app ad's compliance fields as abstract getters that a subclass supplies.
 */
package com.tapsdk.tapad.group.ads.entities;

/**
 * App-store compliance facts of an app ad: name, version, developer and the links users must
 * be able to open.
 */
public abstract class ComplianceInfo {
    public abstract String getAppName();

    public abstract String getAppVersion();

    public abstract String getDeveloperName();

    public abstract String getPrivacyUrl();

    public abstract String getFunctionDescUrl();

    public abstract String getPermissionUrl();

    public abstract String getAdLogIconUrl();
}
