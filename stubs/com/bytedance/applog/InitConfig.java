package com.bytedance.applog;

/** Stand-in for ByteDance's analytics SDK AppLog (com.bytedance.applog): its start settings. */
public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean autoStart;
    private boolean autoTrack;
    private boolean logEnable;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    /**
     * Ignores its argument, as do the other empty setters here; the real InitConfig keeps each
     * switch for the SDK.
     */
    public void setEnablePlay(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
        this.autoTrack = enable;
    }

    public void setLogEnable(boolean enable) {
        this.logEnable = enable;
    }

    public void setMacEnable(boolean enable) {
    }

    public void setGaidEnabled(boolean enable) {
    }

    public void setIccIdEnabled(boolean enable) {
    }

    public void setSerialNumberEnable(boolean enable) {
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig + ", autoStart=" + autoStart
                + ", autoTrack=" + autoTrack + ", log=" + logEnable + "}";
    }
}
