package com.lanrato.h5gamessdk;

/**
 * The callback the game SDK's platform plugin hands to SQGamesSDK.
 */
public abstract class SQSDKCallback implements BaseGameSDKCallback {
}
