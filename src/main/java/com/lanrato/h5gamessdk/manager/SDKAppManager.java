/*
 * Sets up the SDK at startup. init wires the shared HTTP client, installs the platform URLs, loads
 * user and ad-channel data, starts third-party data reporting, and then copies these values into
 * the global SdkInfo log parameters. The order inside init matters, because the log parameters are
 * read from UserInformation and ThirdDataReportManager after those have been initialised. The
 * manager also reads resource values by reflection from the class passed to init. It also
 * registers a login-helper callback that turns each init and pre-login stage into an app-quality
 * event.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.model.ChannelMetaData;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.module.PlatformUrl;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.sdk.info.SdkInfo;
import com.galrotor.component.sqhttpdns.SQHttpDns;

import java.util.HashMap;

public class SDKAppManager {

    /**
     * Default SDK type; is37SDK stays true unless init is given a different type.
     */
    public static final int SDK_TYPE_37 = 1037;

    private static SDKAppManager instance;
    private Context context;
    private Application application;
    private int currentSDKType = SDK_TYPE_37;
    private Class<?> mClazz;
    private String mResClazzName;

    private SDKAppManager(){}

    /**
     * The class lock is taken only while instance is still null; later calls return the field
     * without locking.
     */
    public static SDKAppManager getInstance(){
        if (null == instance){
            synchronized (SDKAppManager.class){
                if (null == instance){
                    instance = new SDKAppManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public boolean is37SDK(){
        return currentSDKType == SDK_TYPE_37;
    }

    public void init(final Application application, int sdkType, PlatformUrl platformUrl, Class<?> resClazz){
        this.application = application;
        currentSDKType = sdkType;
        NetworkUtils.getInstance().initCookieJar(application);
        NetworkUtils.getInstance().initBuilder(SQHttpDns.getInstance().initOkHttpClient());
        NetworkUtils.getInstance().init();
        UrlManager.install(platformUrl);
        // Only the class name is stored; getResName loads the class from this name on first use. A
        // null resClazz throws here, after network and URL setup have already run.
        getInstance().setResClazzName(resClazz.getName());
        //初始化基础数据
        UserInformation userInformation = UserInformation.getInstance();
        userInformation.initBaseInfo(application);
        //初始化买量数据
        userInformation.initAdChannelConfig(application);

        ThirdDataReportManager thirdDataReportManager = ThirdDataReportManager.getInstance();
        thirdDataReportManager.init(application);
        //日志通用参数
        SdkInfo sdkInfo = SdkInfo.INSTANCE;
        sdkInfo.set("sq_sdk_version", "4.9.22");
        sdkInfo.set("sq_guid", DataReportManager.getInstance().getGUID());
        sdkInfo.set("sq_activation_code", userInformation.getData_activation_code());
        sdkInfo.set("referer", userInformation.getData_referer());
        sdkInfo.set("referer_type", userInformation.getData_referer_type());
        sdkInfo.set("referer_param", userInformation.getData_referer_param());
        sdkInfo.set("ad_param", userInformation.getData_adparam());
        sdkInfo.set("ad_type", userInformation.getData_adtype());
        sdkInfo.set("ad_bid", userInformation.getData_adbid());
        // The numeric reporter type is turned into text by concatenating it with an empty string.
        sdkInfo.set("media_id", "" + thirdDataReportManager.getReporterType());
        // An app id of zero or less is stored as an empty string rather than as a number.
        sdkInfo.set("media_app_id", thirdDataReportManager.getAppId() <= 0 ? "" : "" + thirdDataReportManager.getAppId());
        sdkInfo.set("media_app_name", thirdDataReportManager.getAppName());
        sdkInfo.set("media_app_key", thirdDataReportManager.getAppKey());

        String channelId;
        // Any Throwable from reading the channel, not only an Exception, falls back to an empty
        // channel id, so init still completes.
        try {
            channelId = ChannelMetaData.getChannel(application, ""+thirdDataReportManager.getReporterType());
        }catch (Throwable e){
            channelId = "";
            Logger.w("KEY_CHANNEL_ID read exception, set NULL!");
            e.printStackTrace();
        }
        sdkInfo.set("media_channel_id", channelId);

    }

    public void setResClazzName(String resClazzName) {
        mResClazzName = resClazzName;
    }

    public String getResName(String fieldName) {
        return getResName(this.mResClazzName, fieldName);
    }

    /**
     * Loads the named class once and caches it in mClazz, then reads the trimmed field name and
     * returns its value as text; e.g. " app_name " reads field app_name, and an int field holding
     * 5 gives "5". Empty inputs, a missing class or field, or any access error all give "".
     */
    private String getResName(String clazzPackageName, String fieldName) {
        if (TextUtils.isEmpty(clazzPackageName) || TextUtils.isEmpty(fieldName))
            return "";
        try {
            if (null == mClazz) {
                mClazz = Class.forName(clazzPackageName);
            }
            // get(null) works only for a static field; an instance field makes it throw, and the
            // catch turns that into "".
            return String.valueOf(mClazz.getDeclaredField(fieldName.trim()).get(null));
        } catch (Exception e) {
            Log.e(Logger.TAG, "getResValue fail, fieldName:" + fieldName);
        }
        return "";
    }

    /**
     * Sets a single callback on ThirdLoginManager: each start, success and failure of init and of
     * pre-login is logged and reported as a quality event, and failures carry code and msg in
     * extra.
     */
    public void initThirdLoginCallback(final Application application) {
        //闪验初始化及预取号回调
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(new ThirdLoginManager.ThirdLoginCallBackAdapter() {
            @Override
            public void onInitStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitStart");
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT);
            }

            @Override
            public void onInitSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitSuccess");
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT_SUCCESS);
            }

            @Override
            public void onInitFailure(int code, String msg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitFailure:code="+code+",msg="+msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", ""+code);
                // Concatenating with "" turns a null msg into the text "null" instead of a null
                // map value.
                extra.put("msg", ""+msg);
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT_FAILED, extra);
            }

            @Override
            public void onPreloginStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginStart");
                AppQualityManager.report(AppQualityEvent.SHANYAN_PRELOAD_PHONE_NUMBER);
            }

            @Override
            public void onPreloginSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginSuccess");
                AppQualityManager.report(AppQualityEvent.SHANYAN_PRELOAD_PHONE_NUMBER_SUCCESS);
            }

            @Override
            public void onPreloginFailure(int code, String msg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginFailure:code="+code+",msg="+msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", ""+code);
                extra.put("msg", ""+msg);
                AppQualityManager.report(AppQualityEvent.SHANYAN_PREPARE_PHONE_NUMBER_FAILED, extra);
            }
        });
    }

}
