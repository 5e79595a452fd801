/*
 * Holds the SDK version and mutable global debug and sandbox switches.
 */
package com.game.usdk;

public class GameUSDKCheckList {

    // sdk版本号
    public static final String SDK_VERSION = "3.19.14";

    public static boolean isDebug = true;
    // 是否开启沙箱
    public static boolean isSandbox = false;

}
