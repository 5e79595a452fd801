/*
 * Checks whether agconnect-services.json exists in the app's assets by trying to open it. The
 * stream is closed without being read, and any failure to open it returns false.
 */
package com.game.usdk.plugin.getui;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

/**
 * 华为推送配置：检查 assets 中的 agconnect-services.json
 */
public class HuaweiPushHelper {

    public static boolean loadConfigFile(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            Log.d("GameUSDK", "huawei push config loaded");
            return true;
        } catch (Exception e) {
            Log.d("GameUSDK", "huawei push config not found");
            return false;
        }
    }
}
