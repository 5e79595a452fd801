package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for GDT's server-side reward verification data.
 */
public class ServerSideVerificationOptions {
    private String customData = "";
    private String userId = "";

    public String getCustomData() {
        return customData;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final ServerSideVerificationOptions options = new ServerSideVerificationOptions();

        public Builder setCustomData(String data) {
            options.customData = data;
            return this;
        }

        public Builder setUserId(String userId) {
            options.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return options;
        }
    }
}
