/*
 * Stores seven independent string values in a mutable bean. Each has a plain getter and setter
 * with no validation, copying or defaults, so nothing ties the fields together and any field stays
 * null until its setter is called.
 */
package com.galrotor.component.sqhttpdns.data;

/**
 * 上报信息的Bean类
 */
public class ConfigInfo {

    /**
     * fx游戏id
     */
    private String fxGameId;

    /**
     * game游戏id
     */
    private String gameId;

    /**
     * 子游戏ID
     */
    private String subGameId;

    /**
     * pid
     */
    private String pid;

    /**
     * SDKVersion
     */
    private String sdkVersion;

    /**
     * APP版本
     */
    private String packageVersion;

    /**
     * 设备标识符
     */
    private String deviceCode;

    /**
     * This is the only constructor, so every instance starts with all seven fields null and is
     * filled field by field through the setters.
     */
    public ConfigInfo() {
    }

    public String getFxGameId() {
        return fxGameId;
    }

    public void setFxGameId(String fxGameId) {
        this.fxGameId = fxGameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSubGameId() {
        return subGameId;
    }

    public void setSubGameId(String subGameId) {
        this.subGameId = subGameId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    @Override
    public String toString() {
        // Quotes each value for logging. An unset field prints as pid='null', which reads the same
        // as a field holding the text null.
        return "ConfigInfo{" +
                "fxGameId='" + fxGameId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", subGameId='" + subGameId + '\'' +
                ", pid='" + pid + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", packageVersion='" + packageVersion + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                '}';
    }
}
