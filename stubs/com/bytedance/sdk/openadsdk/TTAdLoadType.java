package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's load type of an ad request.
 */
public enum TTAdLoadType {
    UNKNOWN,
    PRELOAD,
    LOAD
}
