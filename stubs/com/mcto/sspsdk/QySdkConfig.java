package com.mcto.sspsdk;

/**
 * Stand-in for iQIYI's init config: keeps what the builder is given.
 */
public class QySdkConfig {
    private String appId;
    private String appName;
    private boolean debug;
    private QyCustomMade customMade;
    private boolean forceRequestHttps;

    public static Builder newAdConfig() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public QyCustomMade getCustomMade() {
        return customMade;
    }

    public void setForceRequestHttps(boolean force) {
        this.forceRequestHttps = force;
    }

    public static class Builder {
        private final QySdkConfig config = new QySdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder qyCustomMade(QyCustomMade customMade) {
            config.customMade = customMade;
            return this;
        }

        public QySdkConfig build() {
            return config;
        }
    }
}
