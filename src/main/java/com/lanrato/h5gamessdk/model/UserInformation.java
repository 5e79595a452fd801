/*
 * Holds one process-wide instance with the device, app and ad-channel values that the rest of the
 * SDK reads through plain getters. initBaseInfo fills the activation code. initCellPhoneInfo
 * gathers device and package details and keeps the context. initAdChannelConfig reads the app id
 * from manifest meta-data and the channel values from a properties file, then derives c_game_id.
 * Call order matters: initCellPhoneInfo copies appid into data_game_id, but only
 * initAdChannelConfig loads appid, and setData_oaid reuses the context stored by
 * initCellPhoneInfo.
 */
package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.DeviceInfoUitls;
import com.branefen.baselibs.utils.DeviceUUIDFactory;
import com.branefen.baselibs.utils.Installation;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.SDKUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.Arrays;
import java.util.Properties;

/**
 * Only creation of the instance is synchronized, so the init methods write the fields and callers
 * read them without any locking.
 */
public class UserInformation {
	private final static String TAG = "UserInformation";
    /**
     * volatile so that the double-checked creation in getInstance makes a fully constructed object
     * visible to other threads.
     */
    private static volatile UserInformation instance = null;
    /**
     * A zero-length array used only as the monitor for the creation lock.
     */
    private static final byte[] lock = new byte[0];
    private SQUserInfo mUser;
    private String appid;
    /**
     * Nothing in this class changes isInit or isLogin; only setInit and setLogin flip them.
     */
    private boolean isInit = false;
    private boolean isLogin = false;

    private String data_apps;//游戏内标识
    private String data_deviceplate;      //设备平台
    private String data_imei;             //imei
    private String data_package_name;     //包名
    private String data_androidid;        //androidid md5
    private String data_ue_androidid;     //androidid
    private String data_language;         //设置的语言
    private String data_mac;              //mac地址
    private String data_net_type;         //网络状态
    private String data_os_version;         //系统版本号
    private String data_cpu_abi;     //cpu abi
    private String data_cpu_name;     //cpu name
    private String data_package_version;  //app版本
    private String data_package_version_code;  //app版本号
    private String data_phone_brand;      //手机品牌
    private String data_fs_available_size;    //存储可用大小
    private String data_fs_total_size;       //存储总共大小
    private String data_total_memory;       //总共RAM大小
    private String data_phone_manufacturer;      //手机生产制造商
    private String data_phone_model;      //手机型号
    private String data_phone_model_name; //手机型号名称
    private String data_publish_platform; //渠道号
    private String data_referer;       //渠道号
    private String data_referer_type;  //广告跟踪链接参数
    private String data_referer_param; //广告跟踪隐藏参数
    private String data_adparam;       //广告参数字段 ad_param
    private String data_adtype;        //广告参数字段 ad_type
    private String data_adbid;         //广告参数字段 BID
    private String data_platform;          //平台参数 PLAT_FORM
    private String data_sdk_version;  //SDK版本
    private String data_game_id; //游戏id
    private String data_is_first;      //是否新用户
    private String data_device_code;   //设备带唯一id
    private String data_device_code2;   //设备带唯一id
    private String data_activation_code;  //为激活码
    private String data_activation_time;  //激活时间
    private String data_c_game_id; //c_game_id
    private String data_screen_size; //屏幕大小
    private String data_fx_c_game_id; //版本别名ID
    private String data_version_alias; //版本别名
    private long tcStartupTime; //Startup启动时间
    private long tcLoginTime; //Login 登录时间
    private String devicePlate; //设备平台
    private String data_channel_type; //渠道类型
    private String data_pt_code; //PT_CODE
    private String data_third_platform; //用户来源渠道
    private String data_browser; //来源浏览器
    private String data_lid; //用户来源渠道ID
    private String data_channel_appid; //头条广告应用ID
    private String data_channel_appname; //头条广告应用Name
    private String data_channel_appkey; //头条广告应用Key
    /**
     * Starts as an empty string rather than null, so initCellPhoneInfo passes "" to
     * getUnionDeviceId2 when no OAID has been set yet.
     */
    private String data_oaid="";

    /**
     * Null until initAdChannelConfig runs.
     */
    private Properties adConfigProperties;
    /**
     * Set by initCellPhoneInfo and later reused by setData_oaid.
     */
    private Context context;

    private UserInformation() {

    }

    /**
     * The unlocked first test skips the monitor once the instance exists. The second test inside
     * the lock stops two threads that both saw null from each creating an object.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Sets only the activation code and does not depend on the other init methods.
     */
    public void initBaseInfo(Context context){
        data_activation_code = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
    }

    /**
     * Must run before setData_oaid, because it stores the context that method passes on.
     */
    public void initCellPhoneInfo(final Context context) {
        this.context=context;
        Logger.printLog(TAG,"phone info start init");

        data_apps = Installation.id(context); //游戏内标识
        data_deviceplate = DeviceInfoUitls.getDevicePlate();

        // IMEI and MAC are not read; both are stored as empty strings.
        data_imei = "";

        data_package_name = DeviceInfo.getPackageName();
        data_androidid = DeviceInfo.getAndroidId();
        // The raw Android ID is kept in data_ue_androidid before data_androidid is replaced by its
        // MD5 digest, so callers can get either form.
        data_ue_androidid = data_androidid;
        data_androidid = CommonUtils.getMd5EncryptionStr(data_androidid);

        data_language = DeviceInfo.getSystemLanguage();
        data_mac = "";
        data_net_type = NetworkUtils.getNetWorkTypeName(context);
        data_os_version = DeviceInfo.getSystemVersion();
        data_package_version = DeviceInfo.getAppVersionName();
        data_package_version_code = DeviceInfo.getAppVersionCode()+"";
        data_phone_brand = DeviceInfo.getDeviceBrand();
        data_phone_manufacturer = DeviceInfo.getDeviceManufacturer();
        // Spaces are stripped from the model, e.g. "Pixel 7" becomes "Pixel7", while
        // data_phone_model_name keeps the name as returned.
        data_phone_model = DeviceInfo.getDeviceModel().replaceAll(" ", "");
        data_phone_model_name = DeviceInfo.getDeviceName();
        // The SDK version is hard-coded here and reported with the other values.
        data_sdk_version = "4.9.22";

        // Copies whatever appid holds at this moment: the value from an earlier initSDKParams or
        // setAppid, or null if neither has run. initSDKParams later writes data_game_id itself.
        data_game_id = appid;
        data_is_first = "";
        data_device_code = DeviceInfoUitls.getUnionDeviceId(context);
        // Uses the current OAID, which is "" unless setData_oaid ran earlier; setData_oaid
        // recomputes this value when an OAID arrives.
        data_device_code2 = DeviceInfoUitls.getUnionDeviceId2(context,getData_oaid());
        // Read from app preferences under "first_launch_time", falling back to "" when that key
        // was never written.
        data_activation_time = ApplicationPrefUtils.getString(context,"first_launch_time","");
        data_screen_size = DeviceInfoUitls.getScreenResolution(context);
        devicePlate = data_deviceplate;
        data_cpu_name = DeviceInfo.getCpuModel();
        data_total_memory = DeviceInfo.getFormattedTotalMemory();
        // Arrays.toString gives a bracketed list, e.g. "[arm64-v8a, armeabi-v7a]".
        data_cpu_abi = Arrays.toString(DeviceInfo.getCPUSupportedABIs());
        data_fs_available_size = DeviceInfo.getFormattedAvailableStorageSize();
        data_fs_total_size = DeviceInfo.getFormattedTotalStorageSize();
        // Startup time is in whole seconds since the epoch. Login time resets to 0 until
        // setTcLoginTime records one.
        tcStartupTime = System.currentTimeMillis() / 1000;
        tcLoginTime = 0;
    }

    public void initAdChannelConfig(Context context) {
        // Must come first because it sets data_game_id, which the c_game_id fallback below
        // concatenates.
        initSDKParams(context);

        adConfigProperties = SDKUtil.readPropertites(context, "channel.cfg");

        // The publish platform and the referer both come from the REFERER key with the same
        // "h5_test" default.
        data_publish_platform = adConfigProperties.getProperty("REFERER", "h5_test");//渠道号
        data_referer = adConfigProperties != null ? adConfigProperties.getProperty("REFERER",
                "h5_test") : "h5_test";//渠道号
        // A missing key falls back to a default: "h503" for REFERER_TYPE and "" for each key
        // below.
        data_referer_type = adConfigProperties != null ? adConfigProperties.getProperty("REFERER_TYPE",
                "h503") : "h503"; //广告跟踪链接参数
        data_referer_param = adConfigProperties != null ? adConfigProperties.getProperty("REFERER_PARAM",
                "") : "";//广告跟踪隐藏参数
        data_adparam = adConfigProperties != null ? adConfigProperties.getProperty("AD_PARAM", "") : "";//广告参数字段 ad_param
        data_adtype = adConfigProperties != null ? adConfigProperties.getProperty("AD_TYPE", "") : "";//广告参数字段 ad_type
        data_adbid = adConfigProperties != null ? adConfigProperties.getProperty("BID", "") : "";//广告参数字段 BID
        data_platform = adConfigProperties != null ? adConfigProperties.getProperty("PLAT_FORM", "") : "";
        data_fx_c_game_id = adConfigProperties != null ? adConfigProperties.getProperty("VERSION_ALIAS_ID", "") : "";
        data_version_alias = adConfigProperties != null ? adConfigProperties.getProperty("VERSION_ALIAS", "") : "";
        data_pt_code = adConfigProperties != null ? adConfigProperties.getProperty("PT_CODE", "") : "";
        data_third_platform = adConfigProperties != null ? adConfigProperties.getProperty("THIRD_PLATFORM",
                "") : "";
        data_browser = adConfigProperties != null ? adConfigProperties.getProperty("BROWSER", "") : "";
        data_lid = adConfigProperties != null ? adConfigProperties.getProperty("LID", "") : "";
        // The channel type is taken from the SDK_IS_JRTT key.
        data_channel_type = adConfigProperties != null ? adConfigProperties.getProperty("SDK_IS_JRTT", "") : "";
        data_channel_appid = adConfigProperties != null ? adConfigProperties.getProperty("SDK_JRTT_APPID", "") : "";// 今日头条广告的APPid
        data_channel_appname = adConfigProperties != null ? adConfigProperties.getProperty("SDK_JRTT_APPNAME", "") : "";// 今日头条广告的AppName
        data_channel_appkey = adConfigProperties != null ? adConfigProperties.getProperty("SDK_JRTT_APPKEY", "") : "";// 今日头条广告的AppKey

        // c_game_id is derived only when none exists yet, so a repeated call keeps the first
        // value.
        if(TextUtils.isEmpty(getData_c_game_id())){
            String prefix_cgameid="android.game.";
            if(TextUtils.isEmpty(data_version_alias)){
                // With no version alias, a game id of 1001 gives "android.game.1001".
                data_c_game_id = prefix_cgameid + data_game_id;
            }else{
                // An alias that contains a dot is taken as a complete id, e.g. "a.b" stays "a.b";
                // an alias without one is prefixed, so "abc" becomes "android.game.abc".
                if(data_version_alias.contains(".")){
                    data_c_game_id = data_version_alias;
                }else{
                    data_c_game_id = prefix_cgameid + data_version_alias;
                }
            }
        }else{
            data_c_game_id = getData_c_game_id();
        }
        Logger.i("get c_game_id:"+data_c_game_id);
    }

    /**
     * Reads the app id from the "SQH5SDK.appid" entry in the application's manifest meta-data and
     * stores it in both appid and data_game_id.
     */
    private void initSDKParams(Context context) {
        try {
            String pkg = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String metaDataNameAppid = "SQH5SDK.appid";

            // A missing bundle or key shows a toast and throws. The catch below receives that
            // exception, so it never leaves this method.
            if (metaData == null || !metaData.containsKey(metaDataNameAppid)) {
                CommonUtils.showToast(context, "请在 AndroidManifest.xml 中配置" + metaDataNameAppid + "。");
                throw new IllegalArgumentException("请在AndroidManifest.xml中的[meta-data]配置" + metaDataNameAppid + "。");
            }
            // String.valueOf also converts non-string meta-data, e.g. an integer value 12345
            // becomes "12345".
            data_game_id = appid = String.valueOf(metaData.get(metaDataNameAppid));
        } catch (Exception e) {
            e.printStackTrace();
            CallbackManager.getInstance().getCallback(1).onFailure(-10002,e.getMessage());
        }
    }

    public Properties getAdConfigProperties() {
        return adConfigProperties;
    }

    public String getData_oaid() {
        // Logs the value on every read.
        Logger.i("get oaid:"+data_oaid);
        return data_oaid;
    }

    /**
     * Recomputes device_code2 from the new OAID, using the context saved by initCellPhoneInfo.
     */
    public void setData_oaid(String data_oaid) {
        this.data_oaid = data_oaid;
        data_device_code2 = DeviceInfoUitls.getUnionDeviceId2(context,data_oaid);
    }

    /**
     * Creates an empty SQUserInfo on first use, so this never returns null, even after setmUser
     * stored null.
     */
    public SQUserInfo getmUser() {
        if(mUser==null){
            mUser = new SQUserInfo();
        }
        return mUser;
    }

    public void setmUser(SQUserInfo mUser) {
        this.mUser = mUser;
    }

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    public String getData_apps() {
        return data_apps;
    }

    public String getData_deviceplate() {
        return data_deviceplate;
    }

    public String getData_imei() {
        return data_imei;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    public String getData_androidid() {
        return data_androidid;
    }

    public String getData_ue_androidid() {
        return data_ue_androidid;
    }

    public String getData_language() {
        return data_language;
    }

    public String getData_mac() {
        return data_mac;
    }

    public String getData_net_type() {
        return data_net_type;
    }

    public String getData_os_version() {
        return data_os_version;
    }


    public String getData_package_version() {
        return data_package_version;
    }

    public String getData_package_version_code() {
        return data_package_version_code;
    }

    public String getData_phone_brand() {
        return data_phone_brand;
    }


    public String getData_fs_total_size() {
        return data_fs_total_size;
    }

    public String getData_fs_available_size() {
        return data_fs_available_size;
    }

    public String getData_cpu_abi() {
        return data_cpu_abi;
    }

    public String getData_total_memory() {
        return data_total_memory;
    }

    public String getData_cpu_name() {
        return data_cpu_name;
    }

    public String getData_phone_manufacturer() {
        return data_phone_manufacturer;
    }

    public String getData_phone_model() {
        return data_phone_model;
    }

    public String getData_phone_model_name() {
        return data_phone_model_name;
    }

    public String getData_publish_platform() {
        return data_publish_platform;
    }

    public String getData_referer() {
        return data_referer;
    }

    public String getData_referer_type() {
        return data_referer_type;
    }

    public String getData_referer_param() {
        return data_referer_param;
    }

    public String getData_adparam() {
        return data_adparam;
    }

    public String getData_adtype() {
        return data_adtype;
    }

    public String getData_adbid() {
        return data_adbid;
    }

    public String getData_platform() {
        return data_platform;
    }

    public String getData_sdk_version() {
        return data_sdk_version;
    }

    public String getData_game_id() {
        return data_game_id;
    }

    public String getData_is_first() {
        return data_is_first;
    }

    public void setData_is_first(String data_is_first) {
        this.data_is_first = data_is_first;
    }

    /**
     * initSDKParams writes appid as well as setAppid.
     */
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getData_device_code() {
        return data_device_code;
    }

    public String getData_device_code2() {
        return data_device_code2;
    }

    public String getData_activation_code() {
        return data_activation_code;
    }

    public String getData_activation_time() {
        return data_activation_time;
    }

    /**
     * Replaces the activation time that initCellPhoneInfo loaded from preferences.
     */
    public void setData_activation_time(String data_activation_time) {
        this.data_activation_time = data_activation_time;
    }


    public String getData_screen_size() {
        return data_screen_size;
    }


    public long getTcStartupTime() {
        return tcStartupTime;
    }

    /**
     * Stays 0 until setTcLoginTime stores a time.
     */
    public long getTcLoginTime() {
        return tcLoginTime;
    }

    public void setTcLoginTime(long loginTime) {
        tcLoginTime = loginTime;
    }

    /**
     * Holds the same value as getData_deviceplate, since initCellPhoneInfo sets both from one
     * call.
     */
    public String getDevicePlate() {
        return devicePlate;
    }

    public String getData_channel_type() {
        return data_channel_type;
    }

    public String getData_pt_code() {
        return data_pt_code;
    }

    public String getData_third_platform() {
        return data_third_platform;
    }

    /**
     * Returns the BROWSER value read from channel.cfg.
     */
    public String data_browser() {
        return data_browser;
    }

    public String getData_lid() {
        return data_lid;
    }

    /**
     * Overwrites the LID value read from channel.cfg.
     */
    public void setData_lid(String data_lid) {
        this.data_lid = data_lid;
    }

    public String getData_channel_appid() {
        return data_channel_appid;
    }

    public String getData_channel_appname() {
        return data_channel_appname;
    }

    public String getData_channel_appkey() {
        return data_channel_appkey;
    }
}
