package com.qq.e.ads.nativ;

/**
 * Stand-in for the compliance facts of a GDT app ad.
 */
public class NativeUnifiedADAppMiitInfo {
    private final String appName;

    NativeUnifiedADAppMiitInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * These getters return fixed values, the same for every ad here, while GDT returns each app
     * ad's own details.
     */
    public String getVersionName() {
        return "1.0.0";
    }

    public String getAuthorName() {
        return appName + " developer";
    }

    public String getPrivacyAgreement() {
        return "https://gdt.example/privacy";
    }

    public String getDescriptionUrl() {
        return "https://gdt.example/description";
    }

    public String getPermissionsUrl() {
        return "https://gdt.example/permissions";
    }

    public long getPackageSizeBytes() {
        return 2048 * 1024L;
    }
}
