package com.kwai.monitor.log;

import android.content.Context;

/** Stand-in for Kuaishou's attribution SDK (com.kwai.monitor): its start settings. */
public class TurboConfig {
    private String appId;
    private String appName;
    private boolean debug;

    @Override
    public String toString() {
        return "{appId=" + appId + ", appName=" + appName + ", debug=" + debug + "}";
    }

    public static class TurboConfigBuilder {
        private final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
