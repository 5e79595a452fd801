/*
 * Builds an ordered map of device fields in its constructor. getDeviceInfo joins the entries as
 * KEY=value segments separated by "|" and Base64-encodes the result without line breaks. Because
 * the class extends LinkedHashMap, insertion order is output order, so the constructor's put order
 * fixes the layout of the string.
 */
package com.game.usdk.model;

import android.content.Context;
import android.util.Base64;

import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.DBUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息，按固定顺序拼成 key=value|key=value 后 Base64 编码
 */
public class GameUDeviceInfo extends LinkedHashMap<String, String> {

    public GameUDeviceInfo(Context context) {
        UserInformation info = UserInformation.getInstance();
        DataReportManager reportManager = DataReportManager.getInstance();
        put("IC", "1");
        put("DF", reportManager.getDevicePlatform());
        put("OS", info.getData_os_version());
        // With a null context, AT is an empty string and the stored first-launch time is not read.
        put("AT", context == null ? "" : DBUtil.getString(context, "db_usdk_game", "key_first_launch_time"));
        put("DC", info.getData_device_code());
        put("PM", info.getData_phone_model());
        put("PMN", info.getData_phone_model_name());
        put("AC", info.getData_activation_code());
        put("RL", info.getData_screen_resolution());
        put("PN", info.getData_package_name());
        put("PV", info.getData_package_version());
        put("SDKV", "3.19.14");
        put("ADID", info.getData_androidid());
        put("UEADID", info.getData_ueandroidid());
        put("IMEI", info.getData_imei());
        put("OAID", reportManager.getOAID());
    }

    public String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            // A null value is written as empty, so a missing OAID gives "OAID=". The first segment
            // has no leading separator, giving a form such as "IC=1|DF=...".
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        // String.getBytes() here uses the platform default charset.
        return Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
    }
}
