/*
 * Decides whether a third-party H5 game's registration should be reported back, at most once per
 * device, game and sub-game combination. handleRegister first checks a boolean preference keyed by
 * device code, game id and sub-game id. If that preference is not set, it sends a signed request.
 * If the response's data.is_register_user is true, it reports the registration and sets the
 * preference. The request is saved through ReportCacheManager before sending, and responses to its
 * retries come back through the callback installed in init. init must therefore run before
 * handleRegister, or the check reads nothing, the cache is never written and retry responses are
 * never handled.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.report.IRequestCallback;
import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 三方H5游戏数据—注册回传管理类<br>
 *     实现逻辑：<br>
 *        1、调用接口查询是否需要上报注册，返回is_register_user为true时上报注册；<br>
 *        2、上报后缓存（设备码+游戏+子游戏），有缓存时不再请求接口
 */
public class ThirdDataRegisterManager {

    private static final String TAG = ThirdDataRegisterManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getManager never hands out a half-built instance.
     */
    private static volatile ThirdDataRegisterManager manager;
    /**
     * Set only by init; while null, the preference cache is neither read nor written.
     */
    private Context context;

    public static ThirdDataRegisterManager getManager() {
        if (manager == null) {
            synchronized (ThirdDataRegisterManager.class) {
                if (manager == null) {
                    manager = new ThirdDataRegisterManager();
                }
            }
        }
        return manager;
    }

    private ThirdDataRegisterManager() {
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        this.context = context;

        //重新请求的接口回调
        ReportCacheManager.getInstance().setRetryRequestCallback(new IRequestCallback() {
            @Override
            public void onSuccess(RequestModel requestModel, JSONObject responseData) {
                handleRetryResponse(requestModel, responseData);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 处理重试请求的接口返回内容
     *
     * @param requestModel 请求的model
     * @param responseData 接口返回的数据
     */
    private void handleRetryResponse(RequestModel requestModel, JSONObject responseData) {
        if (requestModel == null) {
            Logger.e(TAG + " ==> handleRetryResponse() ==> requestModel is null!");
            return;
        }

        String url = requestModel.getRequestUrl();
        Logger.d(TAG + " ==> handleRetryResponse() ==> url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only responses whose request URL equals the register-info URL are treated as register
        // answers, so they go through the same is_register_user check as a first-time response.
        if (url.equals(UrlManager.getPlatformUrl().requestRegisterInfoUrl())) {
            handleRegisterInfo(responseData);
        }
    }

    /**
     * 处理注册的逻辑
     */
    public void handleRegister() {

        boolean hasCacheDate = hasCacheRegisterKey();
        Logger.i(TAG + " ==> handleRegister(), 是否有设备码+游戏+子游戏的缓存？" + hasCacheDate);
        // A cached key means this device, game and sub-game were already reported. This still
        // counts as a failure event with an empty entity and may start the retry timer, but it
        // sends no request.
        if (hasCacheDate) {
            HttpRequestEntity httpRequestEntity = new HttpRequestEntity();

            String errorMsg = "设备缓存已存在，不再上报注册回传，key=" + getRegisterCacheKey();
            handleRequestFailure(httpRequestEntity, errorMsg);
            return;
        }

        requestRegisterInfo();
    }

    /**
     * 判断是否有设备码+游戏+子游戏的缓存
     *
     * @return true: 有缓存; false: 无缓存
     */
    private boolean hasCacheRegisterKey() {
        String key = getRegisterCacheKey();
        Logger.i(TAG + " ==> hasCacheRegister(), 设备码+游戏+子游戏: " + key);
        // A key is always built from the three values joined by "&", so it is never empty here;
        // the check is only a guard.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (context == null) {
            Logger.e(TAG + " ==> hasCacheRegister(), context 为空！");
            return false;
        }
        // Defaults to false, so a missing preference means not reported yet.
        return ApplicationPrefUtils.getBoolean(context, key, false);
    }

    /**
     * 缓存设备码+游戏+子游戏的key
     */
    private void cacheRegisterKey() {
        String key = getRegisterCacheKey();
        Logger.i(TAG + " ==> cacheRegisterKey(), 设备码+游戏+子游戏: " + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (context == null) {
            Logger.e(TAG + " ==> cacheRegisterKey(), context 为空！");
            return;
        }
        // Written only after reportRegister has been called, so a failure before this point leaves
        // the device eligible to be queried again.
        ApplicationPrefUtils.setBoolean(context, key, true);
    }

    /**
     * 生成缓存的key名: 设备码&游戏id&子游戏id
     *
     * @return key名
     */
    private String getRegisterCacheKey() {
        // The three values are concatenated as they are; for device "d1", game "7" and sub-game
        // "3" the key is "d1&7&3".
        return UserInformation.getInstance().getData_device_code()
                + "&" + UserInformation.getInstance().getData_game_id()
                + "&" + UserInformation.getInstance().getData_c_game_id();
    }

    /**
     * 请求接口,查询是否已经注册过，并做相应的处理
     */
    private void requestRegisterInfo() {
        Logger.i(TAG + " ==> requestRegisterInfo()");

        Bundle params = new Bundle();
        // Seconds, not milliseconds: 1234567 ms becomes "1234".
        params.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.putString("game_id", UserInformation.getInstance().getData_game_id());
        params.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());
        // Locale.ROOT keeps the key "device_code" under any default locale; a Turkish locale would
        // otherwise change the case mapping of "I".
        params.putString("DEVICE_CODE".toLowerCase(Locale.ROOT), UserInformation.getInstance().getData_device_code());
        // The sign covers only the four parameters above; retry and guid are added afterwards and
        // stay outside it.
        String sign = generateSign(params);
        params.putString("sign", sign);
        //标记为重试接口
        params.putString("retry", "1");
        params.putString("guid", DataReportManager.getInstance().getGUID());

        final HttpRequestEntity httpRequestEntity = new HttpRequestEntity(params);

        RequestModel requestModel = new RequestModel(UrlManager.getPlatformUrl().requestRegisterInfoUrl(), httpRequestEntity);
        // The request is persisted before sending, so it is still on disk if the call fails; the
        // returned name is what deleteRequestModel needs later.
        final String reportFileName = ReportCacheManager.getInstance().saveRequestModel(requestModel);

        //request start
        ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.REQUEST_REGISTER_INFO_START, httpRequestEntity);

        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.i(TAG + " ==> requestRegisterInfo() ==> callbackSuccess: " + paramObject);
                // A code other than 1 counts as a failure even on HTTP success; the message comes
                // from "message", falling back to "msg", and the saved file is left in place.
                if (paramObject.optInt("code") == 1) {
                    //request success
                    handleRegisterInfo(paramObject);
                    ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.REQUEST_REGISTER_INFO_SUCCESS, httpRequestEntity, paramObject.toString());

                    //请求接口成功后，响应码是1，需要删除本地的文件
                    ReportCacheManager.getInstance().deleteRequestModel(reportFileName);
                } else {
                    String errorMsg = paramObject.optString("message");
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = paramObject.optString("msg");
                    }
                    handleRequestFailure(httpRequestEntity, errorMsg);
                }

            }

            @Override
            public void callbackError(String message, Throwable throwable) {
                Logger.i(TAG + " ==> requestRegisterInfo() ==> callbackError: " + message);
                handleRequestFailure(httpRequestEntity, message);
            }

        };

        //发起请求
        DoRequestUtils.doRequest(callback, requestModel);

    }

    /**
     * 接口请求失败的一些处理
     *
     * @param httpRequestEntity 请求参数信息的实体类
     * @param errorMessage      错误信息
     */
    private void handleRequestFailure(HttpRequestEntity httpRequestEntity, String errorMessage) {
        ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.REQUEST_REGISTER_INFO_FAILURE, httpRequestEntity, errorMessage);
        //判断是否启动重试定时器
        ReportCacheManager.getInstance().judgeTimerStart();
    }


    /**
     * 生成签名
     *
     * @param bundle 参数集合
     * @return md5(origin data + secret)
     */
    private String generateSign(Bundle bundle) {
        //筛选出非null的key
        List<String> fileNames = new ArrayList<>();
        // Keys whose value is null are dropped from the signed string entirely instead of
        // appearing as "key=".
        for(String key :bundle.keySet()){
            Object value = bundle.get(key);
            if(value != null){
                fileNames.add(key);
            }
        }

        // Sorting makes the string independent of Bundle iteration order: game_id 7, c_game_id 3,
        // device_code d1 and time 1234 become "c_game_id=3&device_code=d1&game_id=7&time=1234".
        Collections.sort(fileNames);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < fileNames.size(); i++) {
            String key = fileNames.get(i);
            String value = bundle.getString(key, "");
            if (i > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(value);
        }
        //只输出不含密钥的部分
        Logger.d(TAG + " ==> generateSign(), 签名前: " + stringBuilder);
        // The secret is appended as one last "&"-separated part after logging, so it never appears
        // in the log.
        stringBuilder.append("&");
        stringBuilder.append(UrlManager.getPlatformUrl().dateReportKey());
        // The returned sign is the MD5 of the string with the secret appended, not of the logged
        // string.
        String sign = CommonUtils.getMd5EncryptionStr(stringBuilder.toString());
        Logger.d(TAG + " ==> generateSign(), 签名后: " + sign);
        return sign;
    }

    /**
     * 处理接口返回的信息: 如果返回is_register_user = true表示可以去上报注册，否则无需上报
     *
     * @param paramObject 接口返回的数据
     */
    private void handleRegisterInfo(JSONObject paramObject) {
        if (paramObject == null) {
            return;
        }

        JSONObject data = paramObject.optJSONObject("data");
        if (data == null) {
            return;
        }

        // A missing or non-boolean field counts as false, so nothing is reported or cached.
        boolean isNewUser = data.optBoolean("is_register_user", false);
        Logger.i(TAG + " ==> handleRegisterInfo(), is_register_user: " + isNewUser);
        if (isNewUser) {
            //上报注册回传
            reportRegister();
            //缓存设备码+游戏+子游戏的key
            cacheRegisterKey();
        } else {
            Logger.w(TAG + " ==> handleRegisterInfo(), 接口返回，无需上报注册");
        }
    }

    /**
     * 上报注册
     */
    private void reportRegister() {
        int accountType = LoginManager.getInstance().getRegAccountType();
        Logger.i(TAG + " ==> reportRegister(), accountType: " + accountType);
        // 3 以外的类型统一按 2 上报
        if (accountType != 3) {
            accountType = 2;
        }
        ThirdDataReportManager.getInstance().reportRegister(accountType);
    }

}
