/*
 * Immutable set of media channel settings, made once through the constructor and read through its
 * public final fields. No value is checked or defaulted, so whatever the caller passes, including
 * null strings, is kept as is.
 */
package com.lanrato.h5gamessdk.mock;

/**
 * The media channel the app reports to: its type (SDK_IS_JRTT), name and app.
 */
public class MockMediaChannelArguments {
    public final int type;
    public final String name;
    public final int appId;
    public final String appName;
    public final String appKey;

    public MockMediaChannelArguments(int type, String name, int appId, String appName, String appKey) {
        this.type = type;
        this.name = name;
        this.appId = appId;
        this.appName = appName;
        this.appKey = appKey;
    }

    /**
     * Lists every field in declaration order, appKey included, and prints null strings as "null".
     */
    @Override
    public String toString() {
        return "MockMediaChannelArguments{type=" + type + ", name=" + name + ", appId=" + appId
                + ", appName=" + appName + ", appKey=" + appKey + "}";
    }
}
