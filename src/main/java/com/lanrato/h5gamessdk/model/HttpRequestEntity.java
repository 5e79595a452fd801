/*
 * Builds the parameter map for an HTTP request by filling a HashMap with device, install and
 * attribution values read from the UserInformation singleton at construction time. The no-argument
 * constructor adds only the upper-case DATA_ device fields. The Bundle constructors also add the
 * TJ_ and lower-case attribution fields, a pipe-joined summary string, the client id and the app
 * id, and then copy the caller's Bundle entries last. The JSON-string constructor copies only the
 * top-level fields of the given object and adds nothing from UserInformation. toString renders the
 * map as JSON text, and buildRequestEntityForSend turns every value into a String for sending.
 */
package com.lanrato.h5gamessdk.model;

import android.os.Bundle;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求参数封装.
 */
public class HttpRequestEntity extends HashMap<String, Object> implements Serializable {
    /**
     * Fixed stamp for Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Lower-case request keys; putUserParams writes several of them (ad_param, ad_type, bid, lid,
     * sub_game_id, ext), and the Bundle constructor writes clientid, appid and game_id.
     */
    public static final String APPID = "appid";
    public static final String SIGN = "sign";
    public static final String ACTIVE_KEY = "active_key";
    public static final String CLIENTID = "clientid";
    public static final String FROM = "from";
    public static final String TIMESTAMP = "timestamp";
    public static final String LOGIN_ACCOUNT = "login_account";
    public static final String PHONE_CODE = "phone_code";
    public static final String PASSWORD = "password";
    public static final String PHONE_ACCOUNT = "phone_account";
    public static final String PASSPORT = "passport";
    public static final String UID = "uid";
    public static final String GAME_ID = "game_id";
    public static final String IMG_CODE = "img_code";
    public static final String PHONE_WAY = "phone_way";
    public static final String AJAX = "ajax";
    public static final String SAVE_STATE = "save_state";
    public static final String IMG_APP_ID = "img_appid";
    public static final String CALLBACK = "callback";
    public static final String IMG_VER = "img_ver";
    public static final String IMG_EQUIPMENT = "img_equipment";
    public static final String PHONE = "phone";
    public static final String IMG_TICKET = "img_ticket";
    /**
     * A value rather than a key, meant to be sent under IMG_VER.
     */
    public static final String IMG_VER_VALUE = "1.0";
    public static final String IMG_RAND_STR = "img_randstr";
    public static final String RETRY = "retry";
    public static final String REQUEST_URL = "requestUrl";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String PARAMS = "params";
    public static final String DEVICE_TIME = "device_time";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_ID_2 = "device_id2";
    public static final String TIME = "time";
    public static final String S = "s";
    public static final String ST = "st";
    public static final String EXT = "ext";
    public static final String ADRTYPE = "adrtype";
    public static final String GAME_SERVER_ID = "game_server_id";
    public static final String LID = "lid";
    public static final String BID = "bid";
    public static final String AD_PARAM = "ad_param";
    public static final String APP_PST = "app_pst";
    public static final String GUID = "guid";
    public static final String SUB_GAME_ID = "sub_game_id";
    public static final String RETRY_GUID = "retry_guid";
    public static final String RETRY_TIME = "retry_time";
    public static final String AD_TYPE = "ad_type";
    public static final String C_GAME_ID = "c_game_id";
    public static final String REFERER_PARAM = "referer_param";
    public static final String REFER = "referer";
    public static final String DEVICE_TOKEN = "device_token";

    /**
     * Upper-case keys written by putBasicParams; DATA_ADBID "BID" and DATA_ADLID "LID" differ from
     * BID "bid" and LID "lid" only in case, and HashMap keys are case-sensitive, so a Bundle-built
     * entity carries both spellings.
     */
    public static final String DATA_FS_TOTAL_SIZE = "FS_SIZE_TOTAL"; // 文件系统总大小 key
    public static final String DATA_ACTIVATION_TIME = "ACTIVATION_TIME"; // 用户激活时间 key
    public static final String DATA_MEMORY_TOTAL = "MEMORY_TOTAL"; // 手机内存总大小 key
    public static final String DATA_PUBLISH_PLATFORM = "PUBLISH_PLATFORM"; // 发行平台标识 key
    public static final String DATA_IS_FIRST = "IS_FIRSTLAUNCH"; // 是否首次启动 key
    public static final String DATA_SUB_GAMEID = "SUB_GAME_ID"; // 子渠道 key
    public static final String DATA_VERSION_ALIAS_ID = "VERSION_ALIAS_ID"; // 游戏分支 ID key
    public static final String DATA_PACKAGE_VERSION = "PACKAGE_VERSION"; // 游戏包版本号 key
    public static final String DATA_PACKAGE_NAME = "PACKAGE_NAME"; // 包名 key
    public static final String DATA_PHONE_BRAND = "PHONEBRAND"; // 手机品牌 key
    public static final String DATA_PHONE_MODEL = "PHONE_MODEL"; // 手机型号 key
    public static final String DATA_MAC = "MAC"; // MAC key
    public static final String DATA_OS_VERSION = "OS_VERSION"; // 系统版本号 key
    public static final String DATA_PLATFORM = "PLAT_FORM"; // 平台标识 key
    public static final String DATA_PTCODE = "PT_CODE"; // 发行标识 key
    public static final String DATA_VERSION_ALIAS = "VERSION_ALIAS"; // 版本资讯 key
    public static final String DATA_REFERER = "REFERER"; // 来源渠道 key
    public static final String DATA_REFERER_TYPE = "REFERER_TYPE"; // 来源渠道类型 key
    public static final String DATA_REFERER_PARAM = "REFERER_PARAM"; // 来源渠道参数 key
    public static final String DATA_GAME_ID = "GAME_ID"; // 母渠道 key
    public static final String DATA_SDK_VERSION = "SDK_VERSION"; // SDK版本号 key
    public static final String DATA_ACTIVATION_CODE = "ACTIVATION_CODE"; // 激活码 key
    public static final String DATA_ACTION = "ACTION"; // 点动作 key
    public static final String DATA_DEVICE_CODE = "DEVICE_CODE"; // 设备码 key
    public static final String DATA_ANDROID_ID = "ANDROIDID"; // Android ID key
    public static final String DATA_UE_ANDROID_ID = "UEANDROIDID"; // UE sdk Android ID key
    public static final String DATA_APPS = "APPS"; // 安装包列表 key
    public static final String DATA_NETTYPE = "NET_TYPE"; // 网络类型 key
    public static final String DATA_PHONE_MODEL_NAME = "PHONE_MODEL_NAME"; // 手机型号名称 key
    public static final String DATA_SCREENRESOL = "RESOLUTION"; // 屏幕分辨率 key
    public static final String DATA_OAID = "OAID"; // OAID key
    public static final String DATA_IMEI = "IMEI"; // IMEI key
    public static final String DATA_CPU_ABI = "CPU_ABI";
    public static final String DATA_LANGUAGE = "LANGUAGE"; // 手机语言 key
    public static final String DATA_PHONE_MF = "PHONEMF"; // 手机制造商 key
    public static final String DATA_DEVICEPLATE = "DEVICEFORM"; // 设备形态 key
    public static final String DATA_BROWSER = "BROWSER"; // 浏览器类型 key
    public static final String DATA_ADPARAM = "AD_PARAM"; // 广告参数 key
    public static final String DATA_ADTYPE = "AD_TYPE"; // 广告类型 key
    public static final String DATA_ADBID = "BID"; // 广告 BID key
    public static final String DATA_ADLID = "LID"; // 广告 LID key
    public static final String DATA_CHANNEL_ID = "CHANNEL_ID";
    /**
     * Filled in putBasicParams from UserInformation's channel type, app id, app name and app key,
     * whatever channel type is configured.
     */
    public static final String SDK_CHANNEL_TYPE = "SDK_IS_JRTT";
    public static final String SDK_CHANNEL_APPID = "SDK_JRTT_APPID";
    public static final String SDK_CHANNEL_APPNAME = "SDK_JRTT_APPNAME";
    public static final String SDK_CHANNEL_APPKEY = "SDK_JRTT_APPKEY";
    public static final String DATA_LAUNCH_GAME = "LAUNCH_GAME"; // 启动的游戏 ID key
    public static final String DATA_LAUNCH_TIME = "LAUNCH_TIME"; // 启动时间戳(秒) key
    public static final String DATA_THIRD_PLATFORM = "THIRD_PLATFORM"; // 第三方平台 key
    public static final String DATA_IDFA = "IDFA"; // 苹果IDFA key
    /**
     * Key for the pipe-joined summary string built in the Bundle constructor.
     */
    public static final String NAME_TJ_H5 = "tj_h5tg";
    public static final String NAME_TJ_PLATFORM = "tj_platform";
    public static final String TJ_EXT = "TJ_EXT";
    public static final String TJ_FROM = "tj_from";
    public static final String TJ_WAY = "tj_way";
    /**
     * Upper-case attribution keys filled by putUserParams; they repeat the same UserInformation
     * values stored under the lower-case keys.
     */
    public static final String TJ_GID = "TJ_GID";
    public static final String TJ_SGID = "TJ_SGID";
    public static final String TJ_GSID = "TJ_GSID";
    public static final String TJ_FPFM = "TJ_FPFM";
    public static final String TJ_REFR = "TJ_REFR";
    public static final String TJ_REFRP = "TJ_REFRP";
    public static final String TJ_ADP = "TJ_ADP";
    public static final String TJ_ADT = "TJ_ADT";
    public static final String TJ_BID = "TJ_BID";
    public static final String TJ_LID = "TJ_LID";
    public static final String TJ_DVIO = "TJ_DVIO";

    /**
     * The maximum is an int while the minimum is a String, so comparing them needs a conversion
     * first.
     */
    public static final int RETRY_VALUE_MAX = 10;
    public static final String RETRY_VALUE_MIN = "1";

    /**
     * Plain fields outside the map, so neither toString nor buildRequestEntityForSend includes
     * them.
     */
    public String fileName;
    public String path;

    /**
     * Adds only the basic device fields; no TJ_ keys, summary string, clientid or appid are added.
     */
    public HttpRequestEntity() {
        putBasicParams();
    }

    /**
     * No UserInformation values are added. If the text does not parse, the exception is printed
     * and the map stays empty.
     */
    public HttpRequestEntity(String jsonObject) {
        try {
            JSONObject json = new JSONObject(jsonObject);
            JSONArray array = json.names();
            // names() returns null for an object with no fields, so "{}" yields zero iterations.
            int count = array == null ? 0 : array.length();
            String name;
            for (int i = 0; i < count; i++) {
                name = array.get(i).toString();
                // opt keeps the raw JSON value, so nested objects and arrays stay as JSONObject or
                // JSONArray, and a JSON null is stored as JSONObject.NULL, which String.valueOf
                // later renders as "null".
                put(name, json.opt(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HttpRequestEntity(Bundle requestBundle) {
        // Same as passing true, so the basic device fields are included.
        this(requestBundle, true);
    }

    /**
     * The order of steps matters: the Bundle is copied last, so any Bundle key overrides an
     * earlier entry with the same key, for example a Bundle "appid" replaces the UserInformation
     * app id.
     */
    public HttpRequestEntity(Bundle requestBundle, boolean needBaseParams) {
        if (needBaseParams) {
            putBasicParams();
        }

        // Runs whatever needBaseParams is, so attribution fields are always present.
        putUserParams();

        String pt_code = UserInformation.getInstance().getData_pt_code();
        String refererType = UserInformation.getInstance().getData_referer_type();

        // With pt_code "a" and refererType "b" this gives "a|b|" followed by the device info text;
        // a null getter result is concatenated as the text "null".
        String h5tjStr = pt_code + "|" + refererType + "|"
                + new DeviceInfo().getDeviceInfo();
        Logger.d("h5tjStr:" + h5tjStr);
        put(NAME_TJ_H5, h5tjStr);

        // clientid holds the same activation code as DATA_ACTIVATION_CODE. appid and game_id both
        // come from getAppid, while DATA_GAME_ID and TJ_GID come from getData_game_id.
        put(CLIENTID, UserInformation.getInstance().getData_activation_code());
        put(APPID, UserInformation.getInstance().getAppid());
        put(GAME_ID, UserInformation.getInstance().getAppid());

        // A null Bundle still yields every UserInformation-derived entry added above.
        if (requestBundle == null) {
            return;
        }

        final Set<String> keySet = requestBundle.keySet();
        for (String key : keySet) {
            Object value = requestBundle.get(key);
            // Null values and values whose string form is empty are stored as "", so
            // buildRequestEntityForSend later sends "" instead of "null"; other values keep their
            // original type, for example an Integer 5 stays an Integer until
            // buildRequestEntityForSend.
            if (value == null || String.valueOf(value).isEmpty()) {
                put(key, "");
            } else {
                put(key, value);
            }
        }
    }

    /**
     * Each attribution value is written twice, under a TJ_ key and under a lower-case key, and
     * TJ_GSID and ext are always set to "".
     */
    private void putUserParams() {
        put(TJ_GID, UserInformation.getInstance().getData_game_id());
        put(TJ_SGID, UserInformation.getInstance().getData_c_game_id());
        put(TJ_GSID, "");
        put(TJ_FPFM, UserInformation.getInstance().getData_platform());
        put(TJ_REFR, UserInformation.getInstance().getData_referer());
        put(TJ_REFRP, UserInformation.getInstance().getData_referer_param());
        put(TJ_ADP, UserInformation.getInstance().getData_adparam());
        put(TJ_ADT, UserInformation.getInstance().getData_adtype());
        put(TJ_BID, UserInformation.getInstance().getData_adbid());
        put(TJ_LID, UserInformation.getInstance().getData_lid());

        put(AD_PARAM, UserInformation.getInstance().getData_adparam());
        put(AD_TYPE, UserInformation.getInstance().getData_adtype());
        put(BID, UserInformation.getInstance().getData_adbid());
        put(LID, UserInformation.getInstance().getData_lid());
        put(SUB_GAME_ID, UserInformation.getInstance().getData_c_game_id());
        put(EXT, "");
    }

    /**
     * Every value is read from the UserInformation singleton at construction time, so the entity
     * is a snapshot and later changes to UserInformation do not reach it.
     */
    private void putBasicParams() {
        put(DATA_APPS, UserInformation.getInstance().getData_apps());
        put(DATA_DEVICEPLATE, UserInformation.getInstance().getData_deviceplate());
        put(DATA_IMEI, UserInformation.getInstance().getData_imei());
        put(DATA_ANDROID_ID, UserInformation.getInstance().getData_androidid());
        put(DATA_UE_ANDROID_ID, UserInformation.getInstance().getData_ue_androidid());
        put(DATA_LANGUAGE, UserInformation.getInstance().getData_language());
        put(DATA_MAC, UserInformation.getInstance().getData_mac());
        put(DATA_NETTYPE, UserInformation.getInstance().getData_net_type());
        put(DATA_PACKAGE_NAME, UserInformation.getInstance().getData_package_name());
        put(DATA_OS_VERSION, UserInformation.getInstance().getData_os_version());
        put(DATA_OAID, UserInformation.getInstance().getData_oaid());
        put(DATA_PACKAGE_VERSION, UserInformation.getInstance().getData_package_version());
        put(DATA_PHONE_BRAND, UserInformation.getInstance().getData_phone_brand());
        put(DATA_PHONE_MF, UserInformation.getInstance().getData_phone_manufacturer());
        put(DATA_PHONE_MODEL, UserInformation.getInstance().getData_phone_model());
        put(DATA_PHONE_MODEL_NAME, UserInformation.getInstance().getData_phone_model_name());
        put(DATA_PUBLISH_PLATFORM, UserInformation.getInstance().getData_publish_platform());
        put(DATA_SDK_VERSION, UserInformation.getInstance().getData_sdk_version());

        put(DATA_GAME_ID, UserInformation.getInstance().getData_game_id());
        put(DATA_SUB_GAMEID, UserInformation.getInstance().getData_c_game_id());
        put(DATA_IS_FIRST, UserInformation.getInstance().getData_is_first());
        put(DATA_ACTIVATION_CODE, UserInformation.getInstance().getData_activation_code());
        put(DATA_DEVICE_CODE, UserInformation.getInstance().getData_device_code());
        put(DATA_ACTIVATION_TIME, UserInformation.getInstance().getData_activation_time());

        put(DATA_SCREENRESOL, UserInformation.getInstance().getData_screen_size());
        put(DATA_CPU_ABI, UserInformation.getInstance().getData_cpu_abi());
        put(DATA_FS_TOTAL_SIZE, UserInformation.getInstance().getData_fs_total_size());
        put(DATA_MEMORY_TOTAL, UserInformation.getInstance().getData_total_memory());

        // Integer division turns milliseconds into whole seconds, for example 12345678 ms becomes
        // "12345".
        put(DATA_LAUNCH_TIME, String.valueOf(System.currentTimeMillis() / 1000));
        // Same source as DATA_GAME_ID, so both keys carry the same value.
        put(DATA_LAUNCH_GAME, UserInformation.getInstance().getData_game_id()); // 启动游戏的 ID
        put(DATA_THIRD_PLATFORM, UserInformation.getInstance().getData_third_platform());
        put(DATA_PTCODE, UserInformation.getInstance().getData_pt_code());
        put(DATA_BROWSER, UserInformation.getInstance().data_browser());

        put(DATA_PLATFORM, UserInformation.getInstance().getData_platform());
        put(DATA_REFERER_TYPE, UserInformation.getInstance().getData_referer_type());
        put(DATA_REFERER, UserInformation.getInstance().getData_referer());
        put(DATA_REFERER_PARAM, UserInformation.getInstance().getData_referer_param());
        put(DATA_ADPARAM, UserInformation.getInstance().getData_adparam());
        put(DATA_ADTYPE, UserInformation.getInstance().getData_adtype());
        put(DATA_ADBID, UserInformation.getInstance().getData_adbid());
        put(DATA_ADLID, UserInformation.getInstance().getData_lid());

        // Always sent empty.
        put(DATA_IDFA, "");

        String channelType = UserInformation.getInstance().getData_channel_type();
        String channel = "";
        // Any exception from getting the context or reading the channel leaves the channel as ""
        // and logs a warning, so building the map does not fail at this step.
        try {
            channel = ChannelMetaData.getChannel(SDKAppManager.getInstance().getContext(), channelType);
        } catch (Exception e) {
            channel = "";
            Logger.w("KEY_CHANNEL_ID read exception, set NULL!");
        }
        put(DATA_CHANNEL_ID, channel);
        // Sent alongside DATA_CHANNEL_ID so the channel type that was used for the lookup goes
        // with the result.
        put(SDK_CHANNEL_TYPE, UserInformation.getInstance().getData_channel_type());
        put(SDK_CHANNEL_APPID, UserInformation.getInstance().getData_channel_appid());
        put(SDK_CHANNEL_APPNAME, UserInformation.getInstance().getData_channel_appname());
        put(SDK_CHANNEL_APPKEY, UserInformation.getInstance().getData_channel_appkey());
    }

    /**
     * An empty map returns "{}" without building a JSONObject. Entry order follows HashMap
     * iteration and is not fixed.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        JSONObject Json = new JSONObject();
        for (Entry<String, Object> entry : entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // The org.json library removes a key when put is given a null value, so entries
                // holding null are left out of the JSON. An entry the library rejects, such as a
                // non-finite number, is printed and skipped while the remaining entries are still
                // written.
                Json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Json.toString();
    }

    /**
     * Returns a new map, so changing it does not alter this entity. The fileName and path fields
     * are not included.
     */
    public Map<String, String> buildRequestEntityForSend() {
        Map<String, String> requestMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // String.valueOf turns null and JSONObject.NULL into "null", and turns a nested
            // JSONObject or JSONArray into its JSON text, so every value arrives as a String.
            requestMap.put(key, String.valueOf(value));
        }
        return requestMap;
    }

}
