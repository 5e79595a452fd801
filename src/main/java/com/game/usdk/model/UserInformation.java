/*
 * A process-wide singleton that caches device, package and session facts for the SDK.
 * initCellPhoneInfo takes a Context and fills most device fields in one pass from DeviceInfo and
 * CommonUtils. Other values, such as the app id, login state and ad properties, come in through
 * setters. Callers read everything through getters, so values read before initCellPhoneInfo are
 * null, zero or false. setAppid has to run before initCellPhoneInfo for data_game_id to carry the
 * app id, because init copies appid at that moment.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.Arrays;
import java.util.Properties;

public class UserInformation {
    private static final String TAG = "UserInformation";
    private static UserInformation instance = null;
    /**
     * Empty array used only as the monitor for getInstance.
     */
    private static final byte[] lock = {};
    private String data_imei;                //手机IMEI号
    private String data_package_name;        //手机应用包名
    private String data_ueandroidid;
    private String data_androidid;            //手机AndroidId加密后
    private String data_language;            //手机系统语言
    private String data_country;                //手机国家
    private String data_network_operator_name;    //手机网络
    private String data_screen_resolution;//手机分辨率
    private String data_os_version;        //手机系统版本号
    private String data_package_version;    //手机APP版本名
    private String data_package_version_code;//手机APP版本号
    private String data_phone_brand;        //手机品牌
    private String data_phone_manufacturer;//手机制造商
    private String data_phone_model;        //手机机型号
    private String data_phone_model_name;    //手机机型名称
    private String data_publish_platform;    //指定sdk发布平台ID
    private String data_referer;            //推广用的来源渠道参数
    private String data_referer_param;        //推广用的来源渠道参数
    private String data_adtype;            //广告类型
    private String data_adbid;            //广告ID
    private String data_adparam;            //广告参数
    private Properties adConfigProperties;

    private String data_platform;         //平台ID
    private String data_oaid = "";
    private String appid;          //分配的

    private String data_game_id;          //分配的游戏id
    private String data_is_first;            //是否是第一次登录
    private String data_isdblink;
    private String data_deep_link_url;
    private String data_c_game_id;
    private String data_fx_c_game_id;
    private String data_activation_code;
    private boolean isInit = false;
    private boolean isLogin = false;
    private boolean isOpenThirdPartLogin = false; // 是否开放第三方登录
    private boolean isOpenWXLogin = false; //是否开放微信登录
    private boolean isOpenQQLogin = false; //是否开放QQ登录
    private boolean isOpenWBLogin = false; //是否开放微博登录
    private boolean isDisplayCode = false; //是否显示设备码
    private String data_device_code;
    private String data_screenresol;            //手机分辨率 ex:1080x1920
    private String data_cpu_name;//cpu型号
    private String data_total_memory;//手机总内存  ex:8G
    private String data_cpu_abi;//	手机支持的cpu架构列表，如：arm64-v8a
    private String data_fs_available_size;// 手机存储可用大小
    private String data_fs_total_size;// 手机总存储量
    private long tcSatrtupTime; //启动时间戳
    private long tcLoginTime;   //登录成功时间戳
    private Context context;

    private UserInformation() {
    }

    /**
     * Lazy double-checked creation: the unsynchronized first check skips locking once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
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

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    /**
     * No method of this class assigns data_fx_c_game_id, so this returns null; of the two channel
     * ids, only data_c_game_id has a setter, and initCellPhoneInfo sets neither.
     */
    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    public void setData_c_game_id(String data_c_game_id) {
        this.data_c_game_id = data_c_game_id;
    }

    /**
     * Overwrites every device field on each call, so calling it again refreshes them and also
     * resets tcLoginTime to 0 and data_is_first to empty.
     */
    public void initCellPhoneInfo(final Context context) {
        this.context = context;
        // IMEI is not read here; it is always reset to empty and can only be given a value later
        // through setData_imei.
        data_imei = "";
        data_package_name = DeviceInfo.getPackageName();
        data_ueandroidid = DeviceInfo.getAndroidId();
        // data_androidid holds the MD5 form of the raw id kept in data_ueandroidid.
        data_androidid = CommonUtils.getMd5EncryptionStr(data_ueandroidid);
        data_language = DeviceInfo.getSystemLanguage();
        data_country = DeviceInfo.getSystemCountry();
        data_network_operator_name = DeviceInfo.getNetworkOperatorName();
        // Same value as data_screenresol, which is set from the same call below.
        data_screen_resolution = CommonUtils.getScreenResolution(context);
        data_os_version = DeviceInfo.getSystemVersion();
        data_package_version = DeviceInfo.getAppVersionName();
        // Appending "" turns the int code into text, e.g. 42 becomes "42".
        data_package_version_code = DeviceInfo.getAppVersionCode() + "";
        data_phone_brand = DeviceInfo.getDeviceBrand();
        data_phone_manufacturer = DeviceInfo.getDeviceManufacturer();
        // Only space characters are removed, e.g. "AB 12 C" is stored as "AB12C".
        data_phone_model = DeviceInfo.getDeviceModel().replaceAll(" ", ""); // 去掉空格
        data_phone_model_name = DeviceInfo.getDeviceName();
        // Copies whatever appid holds now; a later setAppid does not update data_game_id.
        data_game_id = appid;
        data_is_first = "";
        // Activation code and device code come from two different sources: the UUID factory and
        // CommonUtils.getUnionDeviceId.
        data_activation_code = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        data_device_code = CommonUtils.getUnionDeviceId(context);
        data_screenresol = CommonUtils.getScreenResolution(context);
        data_cpu_name = DeviceInfo.getCpuModel();
        data_total_memory = DeviceInfo.getFormattedTotalMemory();
        // Arrays.toString yields text such as "[arm64-v8a, armeabi-v7a]".
        data_cpu_abi = Arrays.toString(DeviceInfo.getCPUSupportedABIs());
        data_fs_available_size = DeviceInfo.getFormattedAvailableStorageSize();
        data_fs_total_size = DeviceInfo.getFormattedTotalStorageSize();
        // Startup time in epoch seconds; tcLoginTime stays 0 until setTcLoginTime records a login.
        tcSatrtupTime = System.currentTimeMillis() / 1000;
        tcLoginTime = 0;
    }

    /**
     * Formatted text from DeviceInfo rather than a number; null before initCellPhoneInfo.
     */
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

    public String getData_imei() {
        return data_imei;
    }

    public void setData_imei(String data_imei) {
        this.data_imei = data_imei;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    public void setData_package_name(String data_package_name) {
        this.data_package_name = data_package_name;
    }

    /**
     * Returns the hashed id; getData_ueandroidid returns the raw one.
     */
    public String getData_androidid() {
        return data_androidid;
    }

    public void setData_androidid(String data_androidid) {
        this.data_androidid = data_androidid;
    }

    public String getData_ueandroidid() {
        return data_ueandroidid;
    }

    /**
     * Setting the raw id here does not recompute data_androidid.
     */
    public void setData_ueandroidid(String data_ueandroidid) {
        this.data_ueandroidid = data_ueandroidid;
    }

    public String getData_language() {
        return data_language;
    }

    public void setData_language(String data_language) {
        this.data_language = data_language;
    }

    public String getData_country() {
        return data_country;
    }

    public String getData_network_operator_name() {
        return data_network_operator_name;
    }

    public String getData_screen_resolution() {
        return data_screen_resolution;
    }

    public String getData_os_version() {
        return data_os_version;
    }

    public void setData_os_version(String data_os_version) {
        this.data_os_version = data_os_version;
    }

    public String getData_package_version() {
        return data_package_version;
    }

    public void setData_package_version(String data_package_version) {
        this.data_package_version = data_package_version;
    }

    public String getData_package_version_code() {
        return data_package_version_code;
    }

    public void setData_package_version_code(String data_package_version_code) {
        this.data_package_version_code = data_package_version_code;
    }

    public String getData_phone_brand() {
        return data_phone_brand;
    }

    public String getData_phone_manufacturer() {
        return data_phone_manufacturer;
    }

    public String getData_phone_model() {
        return data_phone_model;
    }

    public void setData_phone_model(String data_phone_model) {
        this.data_phone_model = data_phone_model;
    }

    public String getData_phone_model_name() {
        return data_phone_model_name;
    }

    public void setData_phone_model_name(String data_phone_model_name) {
        this.data_phone_model_name = data_phone_model_name;
    }

    /**
     * Set only through this setter; initCellPhoneInfo leaves it alone.
     */
    public String getData_publish_platform() {
        return data_publish_platform;
    }

    public void setData_publish_platform(String data_publish_platform) {
        this.data_publish_platform = data_publish_platform;
    }

    /**
     * This class has no setter for the referer, ad and platform fields read below, so through its
     * own methods they start and stay null.
     */
    public String getData_referer() {
        return data_referer;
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

    public String getData_game_id() {
        return data_game_id;
    }

    /**
     * Overrides the copy of appid taken at init time.
     */
    public void setData_game_id(String data_game_id) {
        this.data_game_id = data_game_id;
    }

    public String getData_is_first() {
        return data_is_first;
    }

    public void setData_is_first(String data_is_first) {
        this.data_is_first = data_is_first;
    }

    public String getData_isdblink() {
        return data_isdblink;
    }

    public void setData_isdblink(String data_isdblink) {
        this.data_isdblink = data_isdblink;
    }

    public String getData_deep_link_url() {
        return data_deep_link_url;
    }

    public void setData_deep_link_url(String data_deep_link_url) {
        this.data_deep_link_url = data_deep_link_url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * These flags default to false and change only through setInit and setLogin; initCellPhoneInfo
     * does not touch them.
     */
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

    /**
     * The WX, QQ, WB and third-party flags have no setter in this class, so they read false.
     */
    public boolean isOpenWXLogin() {
        return isOpenWXLogin;
    }

    public boolean isOpenQQLogin() {
        return isOpenQQLogin;
    }

    public boolean isOpenWBLogin() {
        return isOpenWBLogin;
    }

    public boolean isOpenThirdPartLogin() {
        return isOpenThirdPartLogin;
    }

    public boolean isDisplayCode() {
        return isDisplayCode;
    }

    public void setDisplayCode(boolean displayCode) {
        isDisplayCode = displayCode;
    }

    /**
     * Filled by initCellPhoneInfo from CommonUtils.getUnionDeviceId and copied into
     * GameUShareParams.device_code.
     */
    public String getData_device_code() {
        return data_device_code;
    }

    public void setData_device_code(String data_device_code) {
        this.data_device_code = data_device_code;
    }

    public String getData_activation_code() {
        return data_activation_code;
    }

    public void setData_activation_code(String data_activation_code) {
        this.data_activation_code = data_activation_code;
    }

    public String getData_screenresol() {
        return data_screenresol;
    }

    public void setData_screenresol(String data_screenresol) {
        this.data_screenresol = data_screenresol;
    }

    /**
     * Null until setAdConfigProperties is called; the setter stores the Properties reference as
     * given.
     */
    public Properties getAdConfigProperties() {
        return adConfigProperties;
    }

    public void setAdConfigProperties(Properties adConfigProperties) {
        this.adConfigProperties = adConfigProperties;
    }

    /**
     * Epoch seconds recorded by initCellPhoneInfo, unless replaced through setTcSatrtupTime.
     */
    public long getTcSatrtupTime() {
        return tcSatrtupTime;
    }

    public void setTcSatrtupTime(long satrtupTime) {
        this.tcSatrtupTime = satrtupTime;
    }

    /**
     * 0 means no login time has been recorded since the last initCellPhoneInfo.
     */
    public long getTcLoginTime() {
        return tcLoginTime;
    }

    /**
     * Stores the value in whatever unit the caller passes; initCellPhoneInfo uses seconds for the
     * startup time.
     */
    public void setTcLoginTime(long loginTime) {
        this.tcLoginTime = loginTime;
    }
}
