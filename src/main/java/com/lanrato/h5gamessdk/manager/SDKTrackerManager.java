/*
 * Reports app activation (startup) once the device OAID is known. init records whether this is the
 * first launch, saving the first launch time, then asks for activation. reportActiveData fetches
 * the OAID asynchronously; its callback builds a JSON result that realReportActiveData enriches
 * with device details and attaches to a signed startup request. That request is saved through
 * ReportCacheManager before it is sent, and deleted only when the server answers with code 1;
 * other outcomes record a failure and let ReportCacheManager decide on a retry timer. The shared
 * requestFlag lets only one OAID fetch start.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.permissions.PermissionsManager;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * SDK行为监测数据管理
 */
public class SDKTrackerManager {

    /**
     * The instance keeps the Activity from the latest getInstance call, so an earlier Activity is
     * not held after a newer one is passed.
     */
    private static SDKTrackerManager instance;
    private Activity mActivity;
    /**
     * Created in init; reportActiveData calls compareAndSet on it, so init must run before any
     * reportActiveData call.
     */
    private AtomicBoolean requestFlag;//是否请求数据的标志位

    private SDKTrackerManager(Activity activity){
        this.mActivity = activity;
    }

    /**
     * A null activity leaves the stored Activity unchanged; on the very first call the argument is
     * stored as it is.
     */
    public static SDKTrackerManager getInstance(Activity activity){
        if(instance == null){
            instance = new SDKTrackerManager(activity);
        }else if(activity != null){
            instance.mActivity = activity;
        }
        return instance;
    }


    /**
     * 初始化
     */
    public void init(){
        requestFlag = new AtomicBoolean();
        initFirstLaunchSetting();//初始化首次启动类型数据

        reportActiveData(1);//第一次上报启动数据
    }


    /**
     * 初始化首次启动类型数据
     */
    private void initFirstLaunchSetting() {
        // 第一次启动为1，之后为0
        boolean isFirst = ApplicationPrefUtils.getBoolean(mActivity, "IsFirst",true);
        // The pref defaults to true, so a fresh install takes this branch once; the flag is then
        // set to false and the launch time is saved in seconds, e.g. 12345678 ms is stored as
        // "12345".
        if(isFirst){
            UserInformation.getInstance().setData_is_first("1");
            ApplicationPrefUtils.setBoolean(mActivity, "IsFirst", false);
            ApplicationPrefUtils.setString(mActivity,"first_launch_time", ""+System.currentTimeMillis()/1000L);
        }else{
            UserInformation.getInstance().setData_is_first("0");
        }

        // On later launches this reads back the saved first launch time; it is empty only if none
        // was ever stored.
        UserInformation.getInstance().setData_activation_time(ApplicationPrefUtils.getString(mActivity, "first_launch_time", ""));
    }

    /**
     * 获取OAID后上报激活数据
     */
    public void reportActiveData(final int requestCount){
        Logger.i("请求上报激活数据:"+requestFlag);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("requestCount", ""+requestCount);
        extra.put("requestFlag", ""+requestFlag);
        AppQualityManager.report(AppQualityEvent.ACTIVE_REPORT_PREPARE_START, extra);

        //若初始化OAID之后，调用realReportActiveData()，以便oaid属性被写入
        if(requestCount <= 3 && requestFlag.compareAndSet(false, true)){//最多请求三次
            Logger.i("开始获取 OAID");
            DeviceInfo.getOAID(oaid -> {
                Logger.i("获取 OAID:" +oaid);
                //赋值
                UserInformation.getInstance().setData_oaid(oaid);
                JSONObject jsonObject = new JSONObject();
                try{
                    // A null or empty OAID still leads to a report, marked ERROR with an empty
                    // result.
                    if (!TextUtils.isEmpty(oaid)){
                        jsonObject.put("result_type","SUCCESS");
                        jsonObject.put("result",oaid);
                    }else {
                        jsonObject.put("result_type","ERROR");
                        jsonObject.put("result","");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The request is sent only from this callback, so activation waits for the OAID
                // fetch to answer.
                realReportActiveData(jsonObject);
                ThirdDataReportManager.getInstance().setOAID(oaid);
            });
        }
    }


    /**
     * 真正的上报激活数据
     */
    private void realReportActiveData(final JSONObject extJsonObj){
        Logger.i("start realReportActiveData()");
        Bundle requestBundle = new Bundle();
        requestBundle.putString("ajax","1");
        requestBundle.putString("callback","1");
        requestBundle.putString("retry","1");
        // The retry key is set in both lower case and upper case ("RETRY").
        requestBundle.putString("retry".toUpperCase(),"1");

        final HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle,true);

        httpRequestEntity.put("ACTION","startup");//ACTION=startup

        // DEBUG_EXT and apitoken are added only when an extension object is given; with null the
        // request is sent unsigned.
        if(extJsonObj != null){
            try {
                extJsonObj.put("os_v", Build.VERSION.SDK_INT);//添加系统版本
                extJsonObj.put("os_b", Build.MANUFACTURER.toUpperCase());//添加厂商
                //是否有IMEI权限
                boolean hasIMEIPermission = PermissionsManager.getInstance().hasPermission(mActivity, "android.permission.READ_PHONE_STATE");
                extJsonObj.put("has_pms", hasIMEIPermission);//是否有IMEI权限
                // The startup time is kept in seconds, so it is scaled to milliseconds; e.g. a
                // current time of 10000 ms and a start of 7 s give 3000.
                extJsonObj.put("time", (System.currentTimeMillis()-UserInformation.getInstance().getTcStartupTime()*1000L));//TC启动耗时

            } catch (Exception e) {
                e.printStackTrace();
            }
            String extStr = extJsonObj.toString();
            httpRequestEntity.put("DEBUG_EXT", ""+extStr);

            //api签名
            String apiSign = getApiSign(httpRequestEntity);
            if(!TextUtils.isEmpty(apiSign)){
                httpRequestEntity.put("apitoken", ""+apiSign);
            }

            Logger.i("realReportActiveData, extStr:" + extStr);
        }

        ReportCacheManager.getInstance().launchTimer();
        ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.ACTIVE_REPORT_START, httpRequestEntity);

        //保存网络请求的参数
        final RequestModel requestModel = new RequestModel(UrlManager.getPlatformUrl().firstReportUrlV2(),httpRequestEntity);
        // The request is saved before it is sent, so a copy remains until a success response
        // deletes it.
        String reportFileName = ReportCacheManager.getInstance().saveRequestModel(requestModel);

        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.i("active success!");
                // optInt gives 0 for a missing code, which is handled as a failure.
                int code = paramObject.optInt("code");
                if(code == 1){
                    ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.ACTIVE_REPORT_SUCCESS, httpRequestEntity, "");
                    ReportCacheManager.getInstance().deleteRequestModel(reportFileName);
                }else{
                    String message = paramObject.optString("msg");
                    if (TextUtils.isEmpty(message)) {
                        message = paramObject.optString("message");
                    }
                    ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ACTIVE_REPORT_FAILURE, httpRequestEntity, message);
                    ReportCacheManager.getInstance().judgeTimerStart();
                }
            }

            @Override
            public void callbackError(String error, Throwable tr) {
                AppQualityManager.report(AppQualityEvent.REPORT_ACTIVE_FAILED_COMPARE, tr.toString());
                ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ACTIVE_REPORT_FAILURE, httpRequestEntity, error);
                ReportCacheManager.getInstance().judgeTimerStart();
            }
        };

        DoRequestUtils.doRequest(dataCallback,requestModel);
    }

    /**
     * Collects the non-empty values of every key except apikey, apisign, apitoken and id, sorts
     * them as strings and joins them, e.g. values "b" and "a" give "ab". That text is hashed with
     * MD5 into 32 hex digits. Returns "" for a null entity or when hashing fails.
     */
    private String getApiSign(HttpRequestEntity mothod) {
        if(null == mothod){
            return "";
        }
        List<String> valuesList = new ArrayList<>();
        // 不参与签名生成计算的参数
        Set<String> excludeKey = new HashSet<String>();
        excludeKey.add("apikey");
        excludeKey.add("apisign");
        excludeKey.add("apitoken");
        excludeKey.add("id");

        for (String key : mothod.keySet()) {
            if(!excludeKey.contains(key) && mothod.get(key) != null && !TextUtils.isEmpty(String.valueOf(mothod.get(key)))){
                valuesList.add(String.valueOf(mothod.get(key)));
            }
        }

        Collections.sort(valuesList);
        StringBuilder sb = new StringBuilder();
        for (String value : valuesList) {
            sb.append(value);
        }

        try {
            //创建摘要对象
            MessageDigest md = MessageDigest.getInstance("md5");
            //计算摘要
            byte[] digest = md.digest(sb.toString().getBytes());
            //转成十六进制
            StringBuilder md5code = new StringBuilder(new BigInteger(1, digest).toString(16));
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints only 31
            // digits, and one "0" is put back in front.
            while(32 - md5code.length() > 0){//结果不够32个字符,则添0,直到字符串长度==32
                md5code.insert(0, "0");
            }

            // Keeps hex characters 6 to 15 and 22 to 31, ten of each; e.g. from
            // 0123456789abcdef0123456789abcdef both slices are 6789abcdef.
            String md5 = md5code.substring(6,16);//取子串
            String md52 = md5code.substring(22,32);//取子串
            StringBuilder md52b = new StringBuilder(md52);
            StringBuilder md5b = new StringBuilder(md5);
            // The second slice, reversed, comes first, followed by the reversed first slice,
            // giving a 20-character token, e.g. fedcba9876fedcba9876.
            String s = md52b.reverse().toString();
            String s1 = md5b.reverse().toString();
            return s+s1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
