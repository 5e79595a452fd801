/*
 * Carries the texts, links and images that a feed ad's reward page displays. It is filled once
 * through the nested Builder and then read through getters. Every string field is kept non-null:
 * it starts as "" and the builder turns null into "". It is Serializable so it can travel inside
 * an intent.
 */
package com.tapsdk.tapad.group.config;

import java.io.Serializable;

/**
 * What the reward page of a network's feed ad shows: title, description, icon and logo, and the
 * app's compliance facts. Travels to the page in its intent.
 */
public class DirichletAdInfo implements Serializable {
    /**
     * Kept fixed so that a serialized instance can be read back by the same class; changing it
     * makes existing serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String title = "";
    private String description = "";
    private String appVersion = "";
    private String developerName = "";
    private String functionDescUrl = "";
    private String privacyUrl = "";
    private String permissionUrl = "";
    private boolean isAppAd;
    private String adIconUrl = "";
    /**
     * The only field that may be null; it holds the array passed to the builder itself, not a
     * copy.
     */
    private byte[] adLogoBitmap;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getFunctionDescUrl() {
        return functionDescUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public boolean isAppAd() {
        return isAppAd;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    /** The network's logo as PNG bytes, or null. */
    public byte[] getAdLogoBitmap() {
        return adLogoBitmap;
    }

    /**
     * Fills one instance created with the builder. build() returns that same instance every time,
     * so a with* call made after build() changes the object already handed out.
     */
    public static class Builder {
        private final DirichletAdInfo info = new DirichletAdInfo();

        public Builder withTitle(String v) {
            // Null becomes "", which keeps the getters non-null; the other string setters follow
            // the same rule.
            info.title = v == null ? "" : v;
            return this;
        }

        public Builder withDescription(String v) {
            info.description = v == null ? "" : v;
            return this;
        }

        public Builder withAppVersion(String v) {
            info.appVersion = v == null ? "" : v;
            return this;
        }

        public Builder withDeveloperName(String v) {
            info.developerName = v == null ? "" : v;
            return this;
        }

        public Builder withFunctionDescUrl(String v) {
            info.functionDescUrl = v == null ? "" : v;
            return this;
        }

        public Builder withPrivacyUrl(String v) {
            info.privacyUrl = v == null ? "" : v;
            return this;
        }

        public Builder withPermissionUrl(String v) {
            info.permissionUrl = v == null ? "" : v;
            return this;
        }

        public Builder withIsAppAd(boolean v) {
            info.isAppAd = v;
            return this;
        }

        public Builder withAdIconUrl(String v) {
            info.adIconUrl = v == null ? "" : v;
            return this;
        }

        /**
         * Stores the array reference as given, null included, so later changes to the caller's
         * array show through getAdLogoBitmap.
         */
        public Builder withAdLogoBitmap(byte[] png) {
            info.adLogoBitmap = png;
            return this;
        }

        public DirichletAdInfo build() {
            return info;
        }
    }
}
