/*
 * Declares the ad video operations: setup, loading, availability checks, showing by placement,
 * user ids and the platform name.
 */
package com.selvinex.sdk.base.plugin;

public interface IAdVideoListener {

    void initV2Ad(String adPlacement);

    void showV2Ad(String adPlacement);

    void initAd();

    void loadVideo();

    void showAd();

    void setAdUserId(String userId);

    boolean isVideoAvailable();

    String getAdPlatform();

    void validateIntegration();

    void showAd(String adPlacement);

    void setDynamicUserId(String userId);
}
