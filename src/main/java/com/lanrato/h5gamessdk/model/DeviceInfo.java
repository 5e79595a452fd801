/*
 * Builds an ordered map of device and app attributes under short keys. The constructor fills it
 * once from the UserInformation singleton, plus a channel id from ChannelMetaData. getDeviceInfo
 * then flattens the entries into key=value pairs joined by "|" and Base64-encodes the result.
 * Because the map keeps insertion order, the encoded string lists fields in the order they are put
 * here.
 */
package com.lanrato.h5gamessdk.model;

import android.util.Base64;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 设备信息
 */
public class DeviceInfo extends LinkedHashMap<String, Object> implements Serializable {

    public static final long serialVersionUID = 1L;

    public static final String KEY_IS_CLIENT = "IC";
    public static final String KEY_DEVICEFORM = "DF";
    public static final String KEY_OS_VERSION = "OS";
    public static final String KEY_ACTIVATION_TIME = "AT";
    public static final String KEY_DEVICE_CODE = "DC";
    public static final String KEY_PHONE_MODEL = "PM";
    public static final String KEY_PHONE_MODEL_NAME = "PMN";
    public static final String KEY_BROWSER = "BW";
    public static final String KEY_ACTIVATION_CODE = "AC";
    public static final String KEY_RESOLUTION = "RL";
    public static final String KEY_PACKAGE_NAME = "PN";
    public static final String KEY_PACKAGE_VERSION = "PV";
    public static final String KEY_SDK_VERSION = "SDKV";
    public static final String KEY_SDK_RF = "SDK_RF";
    public static final String KEY_SDK_RFP = "SDK_RFP";
    public static final String KEY_SDK_ADP = "SDK_ADP";
    public static final String KEY_IDFA = "IDFA";
    public static final String KEY_ANDROIDID = "ADID";
    public static final String KEY_UEANDROIDID = "UEADID";
    public static final String KEY_IMEI = "IMEI";
    public static final String KEY_OAID = "OAID";
    public static final String KEY_CHANNEL_ID = "CHANNEL_ID";

    public DeviceInfo() {
        super();
        // Values are read when the object is built; a DeviceInfo does not consult UserInformation
        // again afterwards.
        put(KEY_IS_CLIENT, "1");
        put(KEY_DEVICEFORM, UserInformation.getInstance().getDevicePlate());
        put(KEY_OS_VERSION, UserInformation.getInstance().getData_os_version());
        put(KEY_ACTIVATION_TIME, UserInformation.getInstance().getData_activation_time());
        put(KEY_DEVICE_CODE, UserInformation.getInstance().getData_device_code());
        put(KEY_PHONE_MODEL, UserInformation.getInstance().getData_phone_model());
        put(KEY_PHONE_MODEL_NAME, UserInformation.getInstance().getData_phone_model_name());
        // KEY_BROWSER and KEY_IDFA are always put as empty strings, which keeps their keys in the
        // encoded output.
        put(KEY_BROWSER, "");
        put(KEY_ACTIVATION_CODE, UserInformation.getInstance().getData_activation_code());
        put(KEY_RESOLUTION, UserInformation.getInstance().getData_screen_size());
        put(KEY_PACKAGE_NAME, UserInformation.getInstance().getData_package_name());
        put(KEY_PACKAGE_VERSION, UserInformation.getInstance().getData_package_version());
        put(KEY_SDK_VERSION, UserInformation.getInstance().getData_sdk_version());
        put(KEY_IDFA, "");
        put(KEY_ANDROIDID, UserInformation.getInstance().getData_androidid());
        put(KEY_UEANDROIDID,UserInformation.getInstance().getData_ue_androidid());
        put(KEY_IMEI, UserInformation.getInstance().getData_imei());
        put(KEY_OAID, UserInformation.getInstance().getData_oaid());
        put(KEY_SDK_RF, UserInformation.getInstance().getData_referer());//来源
        put(KEY_SDK_RFP, UserInformation.getInstance().getData_referer_param());
        put(KEY_SDK_ADP, UserInformation.getInstance().getData_adparam());

        String channelId = "";
        String channelType = UserInformation.getInstance().getData_channel_type();
        // Any exception from the channel lookup, including from SDKAppManager, leaves the channel
        // id empty so construction still completes.
        try {
            channelId = ChannelMetaData.getChannel(SDKAppManager.getInstance().getContext(), channelType);
        } catch (Exception e) {
            Logger.w("KEY_CHANNEL_ID read exception, set NULL!");
            channelId = "";
        }

        put(KEY_CHANNEL_ID, channelId);
    }

    /**
     * Walks entries in insertion order. Putting an existing key again replaces its value without
     * moving its position.
     */
    public String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, Object>> set = entrySet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> obj = iterator.next();
            String key = obj.getKey();
            Object value = obj.getValue();
            // Null values are written as empty text, e.g. a null OAID becomes "OAID=".
            if (value == null) {
                value = "";
            }
            builder.append(key).append("=").append(value).append("|");
        }
        String deviceStr = builder.toString();
        // Drops the trailing "|" left by the loop: entries IC=1 and DF=x give "IC=1|DF=x|", then
        // "IC=1|DF=x". This needs at least one entry, which the constructor always supplies.
        deviceStr = deviceStr.substring(0, deviceStr.length() - 1);
        // NO_WRAP keeps the Base64 output on one line with no line breaks. getBytes uses the
        // platform default charset.
        deviceStr = Base64.encodeToString(deviceStr.getBytes(), Base64.NO_WRAP);
        return deviceStr;
    }
}
