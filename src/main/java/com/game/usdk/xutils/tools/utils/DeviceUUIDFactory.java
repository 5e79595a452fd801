/*
 * Keeps one random UUID per installation. The constructor reads it from the db_usdk_game file and
 * creates and saves a new one only when none is stored; the synchronized getInstance makes this
 * happen once per process.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备 UUID：首次生成后保存在 db_usdk_game，之后不变
 */
public class DeviceUUIDFactory {
    private static final String KEY_DEVICE_UUID = "key_device_uuid";
    private static DeviceUUIDFactory instance;
    private final String uuid;

    private DeviceUUIDFactory(Context context) {
        // getString returns "" for a missing key, which isEmpty treats as absent.
        String saved = DBUtil.getString(context, "db_usdk_game", KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(saved)) {
            saved = UUID.randomUUID().toString();
            DBUtil.setString(context, "db_usdk_game", KEY_DEVICE_UUID, saved);
        }
        uuid = saved;
    }

    public static synchronized DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's application context reaches the constructor; later calls
            // ignore their context argument.
            instance = new DeviceUUIDFactory(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceUUID() {
        return uuid;
    }
}
