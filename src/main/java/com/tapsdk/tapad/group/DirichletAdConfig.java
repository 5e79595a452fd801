/*
 * Built only through its Builder, which fills one private instance field by field and hands it out
 * from build.
 */
package com.tapsdk.tapad.group;

/**
 * The mediation's init config: the media's id, name and key (from the media's registration),
 * the base data handed to the networks, and the privacy switches.
 */
public class DirichletAdConfig {
    /**
     * Defaults are id 0, empty strings, debug off, shake on and a fresh
     * DirichletAdCustomController.
     */
    public long mMediaId;
    public String mMediaName = "";
    public String mMediaKey = "";
    public String mTapClientId = "";
    public String data = "";
    public boolean mIsDebug;
    public boolean shakeEnabled = true;
    public DirichletAdCustomController mCustomController = new DirichletAdCustomController();

    /**
     * Private, so no config exists without a Builder.
     */
    private DirichletAdConfig() {
    }

    public static class Builder {
        /**
         * One instance per Builder: build returns this same object every time, so setters called
         * after build change a config already handed out.
         */
        private final DirichletAdConfig config = new DirichletAdConfig();

        public Builder withMediaId(long mediaId) {
            config.mMediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            // There is no null check here, unlike withCustomController: withMediaName(null) stores
            // null over the empty default.
            config.mMediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            config.mMediaKey = mediaKey;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            config.mTapClientId = tapClientId;
            return this;
        }

        public Builder withData(String data) {
            config.data = data;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.mIsDebug = debug;
            return this;
        }

        public Builder withShakeEnabled(boolean enabled) {
            config.shakeEnabled = enabled;
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController controller) {
            // A null controller is ignored, so the default one stays.
            if (controller != null) {
                config.mCustomController = controller;
            }
            return this;
        }

        public DirichletAdConfig build() {
            return config;
        }
    }
}
