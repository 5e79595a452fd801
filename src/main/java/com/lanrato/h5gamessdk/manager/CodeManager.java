/*
 * Requests SMS verification codes from the platform server for two flows, a general one and
 * binding a secure phone, checks a code the user entered, and runs one shared 60-second resend
 * countdown on the main thread. One lazily created instance owns a main-looper Handler and a
 * listener list. A successful code request sets the static COUNT_DOWN to 60 and posts the first
 * tick, and each tick decrements it and notifies listeners until it reaches zero. While the count
 * is above zero, both request methods return without sending anything. A 110403 reply opens an
 * anti-brush captcha page; once it is passed, its ticket fields are added to the same request
 * Bundle and the request is sent again, and the secure-phone flow reports failures and captcha
 * outcomes as quality events.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.EncUtil;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 验证码管理，用于获取验证码等操作
 */
public class CodeManager {
    public static final String TAG = "CodeManager";
    /**
     * 默认倒计时时长
     */
    private static final int DEFAULT_COUNT_DOWN_DELAYED = 60;
    /**
     * 倒计时事件
     */
    private static final int EVENT_COUNT_DOWN = 1001;
    /**
     * 倒计时剩余数
     */
    private static final AtomicInteger COUNT_DOWN = new AtomicInteger(0);
    /**
     * 计时事件处理
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so listener callbacks always arrive on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_COUNT_DOWN) {
                // The count is decremented before it is checked: starting from 60, the first tick
                // reports 59 and the last onCountDown reports 1, then the tick that reaches 0
                // calls onFinished instead.
                final int count = COUNT_DOWN.decrementAndGet();
                if (count > 0) {
                    for (OnCountDownListener l : onCountDownListeners) {
                        l.onCountDown(count);
                    }
                    // Only this re-post keeps the chain going, so once the count hits zero no tick
                    // stays queued, and hasMessages(EVENT_COUNT_DOWN) becomes false;
                    // addOnCountDownListener relies on that to tell whether a countdown is
                    // running.
                    handler.sendEmptyMessageDelayed(EVENT_COUNT_DOWN, 1000L);
                } else {
                    for (OnCountDownListener l : onCountDownListeners) {
                        l.onFinished();
                    }
                }
            }
        }
    };
    /**
     * 单例对象
     */
    private static volatile CodeManager instance;
    /**
     * 计时回调
     */
    private final List<OnCountDownListener> onCountDownListeners = new ArrayList<>();

    private CodeManager() {
    }

    /**
     * Double-checked locking on the class with a volatile field, so the instance is built once and
     * only the first calls ever take the lock.
     */
    public static CodeManager getInstance() {
        if (instance == null) {
            synchronized (CodeManager.class) {
                if (instance == null) {
                    instance = new CodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加倒计时监听，如果倒计时结束了，则回调onFinished
     *
     * @param listener OnCountDownListener
     */
    public void addOnCountDownListener(OnCountDownListener listener) {
        // A listener already in the list, by equals, is ignored, so it is never notified twice per
        // tick.
        if (!onCountDownListeners.contains(listener)) {
            onCountDownListeners.add(listener);
            // When no tick is queued, no countdown is running, so the new listener is told at once
            // that it is finished and can enable its resend button; during a countdown it simply
            // receives the next onCountDown.
            if (!handler.hasMessages(EVENT_COUNT_DOWN)) {
                listener.onFinished();
            }
        }
    }

    /**
     * 移除倒计时监听
     *
     * @param listener OnCountDownListener
     */
    public void removeOnCountDownListener(OnCountDownListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        onCountDownListeners.remove(listener);
    }

    /**
     * Sends the general code request. While a countdown is running it returns at once and the
     * callback hears nothing. The same Bundle is kept for the captcha retry, and the server reply
     * is interpreted by smsCodeCallbackSuccess.
     */
    public void getSMSCode(final Activity activity, String img_code, String phone, final SDKFunctionCallback callback) {
        if (COUNT_DOWN.get() > 0) {
            return;
        }
        // 生成发起请求的参数
        Bundle requestBundle = new Bundle();
        // The phone number is encrypted with EncUtil before sending; the image code is sent as
        // given.
        requestBundle.putString("phone", EncUtil.enc(phone));
        requestBundle.putString("st", "1");
        requestBundle.putString("img_code", img_code);
        requestBundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
        requestBundle.putString("ajax", "1");
        // adrtype is "1" when the logo is hidden and an empty string when it is shown.
        String isFree = AccountManager.getInstance().isShowLogo() ? "" : "1"; // 是否三无包
        requestBundle.putString("adrtype", isFree);
        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        // final 修饰的变量，供之后的回调使用
        final Bundle requestBundleFinal = requestBundle;
        // The Bundle is wrapped, not copied here, and requestBundleFinal is also handed to the
        // success handler so that a 110403 reply can add captcha fields to these same parameters.
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundleFinal);
        // 回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                smsCodeCallbackSuccess(activity, json, requestBundleFinal, callback);
            }

            @Override
            public void callbackError(String msg, Throwable exception) {
                smsCodeCallbackError(activity, msg);
                if (callback != null) {
                    callback.onFailure();
                }

            }
        };
        // The request runs asynchronously, so this method returns before either callback method is
        // called.
        DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl().getSmsCodeUrl(), httpRequestEntity));
    }

    /**
     * 获取手机验证码，带回调方法，专门处理绑定保密手机的验证码获取
     *
     * @param activity 当前环境Activity
     * @param phone    需要获取验证码的手机号码
     * @param callback 回调
     */
    public void getSMSCodeForBindSecurePhone(final Activity activity, String phone, final OnGetSMSCodeForBindSecurePhoneCallback callback) {
        // Same guard as getSMSCode: no request while the shared countdown is above zero.
        if (COUNT_DOWN.get() > 0) {
            return;
        }
        UserInformation userInformation = UserInformation.getInstance();
        // 生成发起请求的参数
        Bundle requestBundle = new Bundle();
        requestBundle.putString("st", "1");
        requestBundle.putString("phone", EncUtil.enc(phone));
        // 注册来源，显示 logo 时为 1，否则为 2
        String phoneWay = AccountManager.getInstance().isShowLogo() ? "1" : "2";
        requestBundle.putString("phone_way", phoneWay);
        requestBundle.putString("c_game_id", userInformation.getData_c_game_id());
        // The app_pst value comes from application preferences and is sent as an empty string when
        // nothing is stored.
        String tk = ApplicationPrefUtils.getString(activity, "app_pst", "");
        requestBundle.putString("app_pst", tk);
        requestBundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", userInformation.getData_device_code());
        requestBundle.putString("referer", userInformation.getData_referer());
        requestBundle.putString("referer_param", userInformation.getData_referer_param());
        // 买量平台
        requestBundle.putString("tj_platform", "3");
        // Sending is split out so that the captcha path can resend the very same Bundle after
        // adding its ticket fields.
        realGetSMSCodeForBindSecurePhone(activity, requestBundle, callback);
    }

    /**
     * 执行获取验证码操作
     *
     * @param activity      当前环境上下文
     * @param requestBundle 请求参数
     * @param callback      回调接口
     */
    private void realGetSMSCodeForBindSecurePhone(final Activity activity, final Bundle requestBundle, final OnGetSMSCodeForBindSecurePhoneCallback callback) {
        // Sends the secure-phone code request and maps the reply codes onto the callback. Every
        // failure is also reported as BIND_SECURE_PHONE_GET_SMS_CODE_FAILED with phone_way,
        // img_ver and the reply or error text.
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        String url = UrlManager.getPlatformUrl().getBindSecurePhoneSmsCodeUrl();
        // 回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                try {
                    Logger.i(TAG, "smsCodeCallbackSuccess，paramObject:" + json.toString());
                    // optInt yields 0 when "code" is missing, so such a reply takes the generic
                    // failure branch.
                    int code = json.optInt("code");

                    // The fallback text is only used when the reply has no "msg" key; a present
                    // but empty "msg" is kept as it is.
                    String defaultMsg = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_FAIL")));
                    String msg = json.optString("msg", defaultMsg);
                    //获取到验证码
                    String data = json.optString("data");
                    // Code 1 starts the countdown and passes "data" to onFinished; 110403 opens
                    // the captcha; 102 goes to onHasConfidentialInfo without a toast; any other
                    // code toasts msg, calls onFailure and reports.
                    if (code == 1) {
                        SDKUtil.showToastByData(activity, activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"))));
                        // The count is set before the first tick is posted, so that tick
                        // decrements 60 to 59.
                        COUNT_DOWN.set(DEFAULT_COUNT_DOWN_DELAYED);
                        handler.sendEmptyMessageDelayed(EVENT_COUNT_DOWN, 1000L);
                        callback.onFinished(data);
                    } else if (code == 110403) {
                        // The callback is not called here; the outcome reaches it only after the
                        // captcha resend returns through this same handler.
                        showTencentIdentifyCodeForBindSecurePhone(activity, requestBundle, callback);
                    } else if (code == 102){
                        callback.onHasConfidentialInfo(msg);
                    } else {
                        SDKUtil.showToastByData(activity, msg);
                        callback.onFailure();
                        // 上报打点：绑定保密手机，获取短信验证码失败
                        Map<String, String> extra = new HashMap<>();
                        extra.put("phone_way", requestBundle.getString("phone_way"));
                        extra.put("img_ver", requestBundle.getString("img_ver"));
                        extra.put("json", json.toString());
                        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_FAILED, extra);
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the reply, such as a missing string
                    // resource, still ends in onFailure and a report that includes the exception
                    // text.
                    callback.onFailure();
                    // 上报打点：绑定保密手机，获取短信验证码失败
                    Map<String, String> extra = new HashMap<>();
                    extra.put("phone_way", requestBundle.getString("phone_way"));
                    extra.put("img_ver", requestBundle.getString("img_ver"));
                    extra.put("json", json.toString());
                    extra.put("exception", e.toString());
                    AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_FAILED, extra);
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String msg, Throwable exception) {
                // A transport error toasts its message only when that message is non-empty, then
                // fails the callback and reports both the message and the exception.
                smsCodeCallbackError(activity, msg);
                callback.onFailure();
                // 上报打点：绑定保密手机，获取短信验证码失败
                Map<String, String> extra = new HashMap<>();
                extra.put("phone_way", requestBundle.getString("phone_way"));
                extra.put("img_ver", requestBundle.getString("img_ver"));
                extra.put("error", msg);
                extra.put("exception", exception.toString());
                AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_FAILED, extra);
            }
        };
        // The request runs asynchronously, so the caller learns the result only through the
        // callback.
        DoRequestUtils.doRequest(dataCallback, new RequestModel(url, httpRequestEntity));
    }

    /**
     * 获取验证码成功回调
     *
     * @param activity       当前环境上下文
     * @param paramObject    返回的参数
     * @param requestBundle  请求的参数
     * @param sdkFuncationCb 回调
     */
    private void smsCodeCallbackSuccess(Activity activity, JSONObject paramObject, Bundle requestBundle, SDKFunctionCallback sdkFuncationCb) {
        // Interprets a general code reply the same way as the secure-phone flow, except that code
        // 803 goes to onFunction with the code and message, and there is no 102 branch. An
        // exception is only printed, so the callback is not told in that case.
        try {
            Logger.i(TAG, "smsCodeCallbackSuccess，paramObject:" + paramObject.toString());
            int code = paramObject.optInt("code");

            String defaultMsg = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_FAIL")));
            String msg = paramObject.optString("msg", defaultMsg);
            //获取到验证码
            String data = paramObject.optString("data");
            if (code == 1) {
                SDKUtil.showToastByData(activity, activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"))));
                COUNT_DOWN.set(DEFAULT_COUNT_DOWN_DELAYED);
                handler.sendEmptyMessageDelayed(EVENT_COUNT_DOWN, 1000L);
                sdkFuncationCb.onFinished(data);
            } else if (code == 803) {
                // 803 交由回调特殊处理
                sdkFuncationCb.onFunction(code, msg);
            } else if (code == 110403) {
                // The original request Bundle is passed on so the captcha retry resends the same
                // phone and image parameters.
                showTencentIdentifyCode(activity, requestBundle, sdkFuncationCb);
            } else {
                SDKUtil.showToastByData(activity, msg);
                sdkFuncationCb.onFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码失败回调
     *
     * @param activity 当前环境上下文
     */
    private void smsCodeCallbackError(Activity activity, String callbackMsg) {
        // Only a non-empty message is shown, so callers may pass an empty string to skip the
        // toast.
        if (StringVerifyUtil.isNotEmpty(callbackMsg)) {
            SDKUtil.showToastByData(activity, callbackMsg);
        }
    }

    /**
     * 调用反欺诈的图形验证码，被 getSMSCode 引用
     *
     * @param activity      当前环境Activity
     * @param requestBundle 请求参数
     * @param sdkCallback   回调
     */
    private void showTencentIdentifyCode(final Activity activity, final Bundle requestBundle, final SDKFunctionCallback sdkCallback) {
        // Shows the anti-brush captcha page for the general flow. On success it adds the captcha
        // result to the original Bundle and resends it to the SMS code URL.
        Logger.i("showTencentIdentifyCode requestBundle:" + requestBundle);
        // If a captcha is already in progress, nothing is shown or registered; the result callback
        // set by the earlier call stays in charge.
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }
        // The page is opened first and its result is delivered through the IIdentifyCallback
        // registered just below, which replaces any callback set earlier.
        AntiBrushManager.getInstance().showIdentifyCodePage(activity, true, UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());

        AntiBrushManager.getInstance().setIdentifyCallback(new IIdentifyCallback() {
            @Override
            public void getIdentifyResult(IdentifyResult result) {
                // ret 0 means the captcha was passed. The timestamp is refreshed and the appid,
                // ticket and random string are written into the same Bundle, then it is resent.
                // The reply goes through smsCodeCallbackSuccess again, so another 110403 would
                // open the captcha once more.
                if (result != null && result.getRet() == 0) {
                    requestBundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
                    requestBundle.putString("img_appid", result.getAppId());
                    requestBundle.putString("img_ticket", result.getTicket());
                    requestBundle.putString("img_randstr", result.getRandStr());
                    DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject json) {
                            smsCodeCallbackSuccess(activity, json, requestBundle, sdkCallback);
                        }

                        @Override
                        public void callbackError(String msg, Throwable exception) {
                            // On a transport error during the resend only a toast is shown;
                            // sdkCallback is not notified.
                            smsCodeCallbackError(activity, msg);
                        }
                    };
                    DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl().getSmsCodeUrl(), new HttpRequestEntity(requestBundle)));
                } else {
                    // A null result leaves the message empty, so no toast is shown. Any other
                    // non-zero ret is formatted into the TENCENT_VERIFY_ERROR string; for example,
                    // ret 5 fills that string with 5.
                    String identifyMsg = "";
                    // 返回码为 2 时不提示错误
                    if (null != result && 2 != result.getRet()) {
                        identifyMsg = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")), result.getRet());
                    }
                    smsCodeCallbackError(activity, identifyMsg);
                }
            }
        });
    }

    /**
     * 绑定保密手机 调用反欺诈的图形验证码，被 realGetSMSCodeForBindSecurePhone 引用
     *
     * @param activity      当前环境Activity
     * @param requestBundle 请求参数
     * @param callback      回调
     */
    private void showTencentIdentifyCodeForBindSecurePhone(final Activity activity, final Bundle requestBundle, final OnGetSMSCodeForBindSecurePhoneCallback callback) {
        // Secure-phone version of the captcha step. It reports the start, shows the page, and on
        // success resends through realGetSMSCodeForBindSecurePhone so the outcome still reaches
        // the callback.
        Logger.i("showTencentIdentifyCode requestBundle:" + requestBundle);
        // An in-progress captcha blocks a new page and also skips the start report.
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }
        // 上报打点：绑定保密手机，启动防刷验证
        Map<String, String> extra = new HashMap<>();
        extra.put("phone_way", requestBundle.getString("phone_way"));
        extra.put("img_ver", requestBundle.getString("img_ver"));
        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_ANTI_FAKE_START, extra);
        // 启动防刷验证
        String game_id = UserInformation.getInstance().getData_game_id();
        String c_game_id = UserInformation.getInstance().getData_c_game_id();
        AntiBrushManager.getInstance().showIdentifyCodePage(activity, true, game_id, c_game_id);
        AntiBrushManager.getInstance().setIdentifyCallback(result -> {
            if (result != null && result.getRet() == 0) {
                requestBundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
                requestBundle.putString("img_appid", result.getAppId());
                requestBundle.putString("img_ticket", result.getTicket());
                requestBundle.putString("img_randstr", result.getRandStr());
                // 防刷验证通过，重新获取验证码并上报打点
                realGetSMSCodeForBindSecurePhone(activity, requestBundle, callback);
                AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_ANTI_FAKE_PASSED, extra);
            } else {
                // As in the general flow, a null result or ret 2 leaves the message empty and
                // shows no toast; the callback is not notified on this branch.
                String identifyMsg = "";
                // 返回码为 2 时不提示错误
                if (null != result && 2 != result.getRet()) {
                    identifyMsg = activity.getString(
                            ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")),
                            result.getRet()
                    );
                }
                if (StringVerifyUtil.isNotEmpty(identifyMsg)) {
                    SDKUtil.showToastByData(activity, identifyMsg);
                }
                // 上报打点：绑定保密手机，防刷验证失败
                extra.put("error", identifyMsg);
                AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_ANTI_FAKE_ERROR, extra);
            }
        });
    }

    /**
     * 验证手机验证码是否正确
     *
     * @param sdkCallback 回调
     */
    public void checkSMSCode(final Activity activity, String phone, String sms_code, final SDKCallback sdkCallback) {
        // 回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            // A reply with code 1 passes the server message to onFinished. Any other code calls
            // onFailure first and then toasts the message, or the SDK_CHECK_VERIFY_CODE_FAIL text
            // when "msg" is absent.
            @Override
            public void callbackSuccess(JSONObject json) {
                try {
                    Logger.d(TAG, "checkSMSCode paramObject:" + json.toString());
                    int code = json.optInt("code");
                    String defaultMsg = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_CHECK_VERIFY_CODE_FAIL")));
                    String msg = json.optString("msg", defaultMsg);
                    if (code == 1) {
                        sdkCallback.onFinished(msg);
                    } else {
                        sdkCallback.onFailure();
                        SDKUtil.showToastByData(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport error only shows a toast when the message is non-empty; sdkCallback is
            // not called.
            @Override
            public void callbackError(String msg, Throwable exception) {
                if (StringVerifyUtil.isNotEmpty(msg)) {
                    SDKUtil.showToastByData(activity, msg);
                }
            }
        };
        Bundle requestBundle = new Bundle();
        // The phone number is encrypted as in the request methods, while the entered code is sent
        // as typed.
        requestBundle.putString("phone", EncUtil.enc(phone));
        requestBundle.putString("phone_code", sms_code);
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        // Unlike the code requests, this uses the loading variant of the request helper with the
        // activity, and it ignores the countdown.
        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager.getPlatformUrl().checkSmsCodeUrl(), httpRequestEntity));
    }

    /**
     * 获取手机验证码的回调
     */
    public interface OnGetSMSCodeForBindSecurePhoneCallback extends SDKCallback {
        /**
         * 服务端返回 102 时回调
         *
         * @param msg 提示消息内容
         */
        void onHasConfidentialInfo(String msg);
    }

    /**
     * Receives the shared countdown: onCountDown gets the remaining seconds from 59 down to 1, and
     * onFinished comes when the count reaches zero, or right after registration when no countdown
     * is running.
     */
    public interface OnCountDownListener {

        /**
         * 倒计时方法回调
         *
         * @param seconds 剩余时长
         */
        void onCountDown(int seconds);

        /**
         * 倒计时结束的回调
         */
        void onFinished();
    }
}
