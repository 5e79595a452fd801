/*
 * Static readers for app metadata, asset files and the current process name. Asset reads go
 * through getAssetConfigs, which returns null on failure. readPropertites turns that null into
 * empty Properties, getAssetPropConfig into an empty Map, and readConfig2Str into an empty string,
 * so only direct getAssetConfigs callers need a null check. All text is decoded as UTF-8 with NUL
 * characters removed.
 */
package com.game.usdk.xutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取 meta-data 与 assets 配置
 */
public class SDKTools {

    /**
     * @return application 的 meta-data，没有时为空 Bundle
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An empty Bundle is also returned when the lookup throws.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * 读取 assets 中的 properties 文件为 Map，文件不存在时为空 Map
     */
    public static Map<String, String> getAssetPropConfig(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        Properties properties = readPropertites(context, name);
        // stringPropertyNames covers only keys whose key and value are both strings, and each pair
        // is copied unchanged.
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    /**
     * @return assets 文件内容，文件不存在时为 null
     */
    public static String getAssetConfigs(Context context, String name) {
        try {
            return readAll(context.getAssets().open(name));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取 assets 中的 properties 文件（UTF-8），文件不存在时为空
     */
    public static Properties readPropertites(Context context, String name) {
        Properties properties = new Properties();
        String text = getAssetConfigs(context, name);
        if (text != null) {
            try {
                // Loading from a StringReader keeps the UTF-8 decoding done by readAll.
                // Properties.load on an InputStream would read the bytes as ISO-8859-1 instead.
                properties.load(new java.io.StringReader(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * @return assets 文件内容，文件不存在时为空串
     */
    public static String readConfig2Str(Context context, String name) {
        String text = getAssetConfigs(context, name);
        return text == null ? "" : text.trim();
    }

    public static String getProcessName(int pid) {
        // From API 28 the platform call returns the current process's name and pid is ignored.
        // Older versions read /proc/<pid>/cmdline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            return readAll(new FileInputStream("/proc/" + pid + "/cmdline")).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // cmdline pads and separates its content with NUL bytes, which are removed here. The
            // stream is closed in finally even when a read fails.
            return out.toString("UTF-8").replace("\0", "");
        } finally {
            in.close();
        }
    }
}
