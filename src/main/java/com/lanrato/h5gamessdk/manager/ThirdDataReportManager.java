/*
 * Picks one media-channel data reporter from the channel type and ad config held by
 * UserInformation, and initializes it. It then forwards app lifecycle, account, payment and
 * in-game events to that reporter, mirrors each event to AppQualityManager, and passes init and
 * send outcomes to MockDataReportManager. init(Application) must run first: it parses the config
 * into reporterType, appId, appName, appKey and referer, and creates the reporter for types 4 and
 * 5. init(Activity) then creates types 1, 2, 3 and 6 and attaches the activity as context.
 * Purchases normally go through a signed server request that decides the amount to send, with
 * retries on failure.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.analysis.reporter.BaiduReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.BaseDataReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.GDTReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.IDataReportCallback;
import com.lanrato.gamessdk.modules.analysis.reporter.JRTTReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.KSReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.PDDReporter;
import com.lanrato.gamessdk.modules.analysis.reporter.UCGISMReporter;
import com.lanrato.h5gamessdk.alipay.SignUtils;
import com.lanrato.h5gamessdk.mock.MockDataReportManager;
import com.lanrato.h5gamessdk.mock.MockMediaChannelArguments;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Singleton holding the chosen reporter and the parsed channel arguments; all state lives on the
 * one instance returned by getInstance.
 */
public class ThirdDataReportManager {
    public static final String TAG = "ThirdDataReporter";

    private static ThirdDataReportManager instance;

    /**
     * Null until an init method creates the reporter matching reporterType. It stays null for type
     * 0, for unhandled types, and for type 6 when GDTReporter.isSdkExisted is false, which makes
     * every forwarding method a no-op.
     */
    private BaseDataReporter reporter;

    /**
     * 媒介渠道：
     * 0：无
     * 1：头条
     * 2：UC
     * 3：快手
     * 4：百度
     * 5：拼多多
     * 6：GDT
     */
    private int reporterType = 0;
    /**
     * -1 means no usable id was parsed; lackArgs treats any value of zero or below as missing.
     */
    private int appId = -1;
    private String appName = "";
    private String appKey = "";
    /**
     * Channel referer from UserInformation; parseDataReportConfig stops early when it is empty,
     * leaving reporterType at its previous value.
     */
    private String referer = "";

    /**
     * Counts failed pay-rule requests on this singleton; any successful response resets it to 0,
     * and once it reaches 3 the next failure stops retrying.
     */
    private int currentRetryCount = 0;

    private ThirdDataReportManager() {
    }

    /**
     * Lazily creates the instance on the first call and returns the same one on every later call.
     */
    public static ThirdDataReportManager getInstance() {
        if (instance == null) {
            instance = new ThirdDataReportManager();
        }

        return instance;
    }

    /**
     * Reads the channel type plus the SDK_JRTT_* app id, name and key from the ad config
     * properties; the same keys are read whichever channel type is configured.
     */
    private void parseDataReportConfig() {
        referer = UserInformation.getInstance().getData_referer();
        if (TextUtils.isEmpty(referer)) {
            Logger.printErrorLog(TAG, "parseDataReportConfig(), referer为空，忽略数据上报");
            return;
        }

        try {
            Properties properties = UserInformation.getInstance().getAdConfigProperties();
            // With no properties the method returns before setting reporterType or the lack-args
            // list, so any earlier values are kept.
            if (properties == null) {
                return;
            }

            // A non-numeric channel type throws here and the catch resets reporterType to 0,
            // before appName and appKey are read.
            reporterType = Integer.parseInt(UserInformation.getInstance().getData_channel_type());
            String appIdStr = properties.getProperty("SDK_JRTT_APPID", "");
            appName = properties.getProperty("SDK_JRTT_APPNAME", "");
            appKey = properties.getProperty("SDK_JRTT_APPKEY", "");

            // Only all-digit strings are parsed: "123" gives appId 123, while "12a" leaves it at
            // -1. A digit string too large for int, such as "99999999999", still throws, and the
            // catch resets reporterType to 0.
            if ((!TextUtils.isEmpty(appIdStr)) && TextUtils.isDigitsOnly(appIdStr)) {
                appId = Integer.parseInt(appIdStr);
            }

            Logger.printLog(TAG, "第三方数据上报，reporterType：" + reporterType + " ,appId：" + appId + ",appName:" + appName + ",referer:" + referer + "，appKey：" + appKey);
        } catch (Exception e) {
            reporterType = 0;
            e.printStackTrace();
        }

        // For type 0 no reporter exists yet, so lackArgs takes its null-reporter branch. Since
        // referer is non-empty at this point, the list is AppId, AppKey and AppName.
        if (reporterType == 0) {
            MockDataReportManager.getInstance().setLackArgs(lackArgs());
        }
    }

    public int getReporterType() {
        return reporterType;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Second init stage. It relies on reporterType already being set by init(Application), since
     * it does not parse the config itself. The mock manager is set up first, using the activity
     * before the null check below.
     */
    public void init(Activity activity) {
        initMockDataReportManager(activity);

        Logger.printLog(TAG, "init reporterType");
        if (activity == null) {
            return;
        }

        if (reporterType == 1) { //头条
            Logger.printLog(TAG, "init reporterType jrtt");

            // The reporter is only created once; a repeated init reuses it but still calls
            // realInit again, which re-runs reporter.init and replaces the report listener.
            if (reporter == null) {
                reporter = new JRTTReporter(activity);
            }

            realInit(activity);


            //缓存游戏时长数据和上报
            GameDurationTimer.enable(true);
            // Registers a game duration timer whose callback forwards duration, gameDuration and
            // the foreground flag to AppQualityManager as strings; only channel type 1 gets this
            // timer.
            GameDurationTimer.addTimer(new GameDurationTimer(5, new GameDurationTimer.OnGameDurationListener() {
                @Override
                public void onGameDuration(int duration, int gameDuration, boolean inForeground) {
                    Logger.i("37 -> duration:"+duration+ ", gameDuration:"+gameDuration);

                    HashMap<String,String> extData = new HashMap<>();
                    extData.put("duration", ""+duration);
                    extData.put("gameDuration", ""+gameDuration);
                    extData.put("inForeground", ""+inForeground);
                    AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_GAME_DURATION, extData);
                }
            }));


        } else if (reporterType == 3) {  //快手
            Logger.printLog(TAG, "init reporterType: ks");

            if (reporter == null) {
                reporter = new KSReporter(activity.getApplicationContext());
            }

            realInit(activity.getApplicationContext());
        } else if (reporterType == 6) { //GDT
            Logger.printLog(TAG, "init reporterType: GDT");

            // When the SDK check fails, reporter stays null, so realInit returns at once and
            // onResume below does nothing; only the quality event records the absence.
            if (reporter == null) {
                //检查是否集成了sdk
                if (GDTReporter.isSdkExisted()) {
                    reporter = new GDTReporter(activity.getApplicationContext());
                } else {
                    //NO集成了GDT SDK
                    Logger.printLog(TAG, "GDT sdk not existed.");
                    //异常的统计
                    AppQualityManager.report(AppQualityEvent.MEDIA_GDT_SDK_NO_EXISTED);
                }
            }

            realInit(activity.getApplicationContext());
            // Called right after initialization so this channel sees a resume at once, together
            // with its resume quality event.
            onResume();
        } else if (reporterType == 2) {  //uc
            Logger.printLog(TAG, "init reporterType: uc");

            if (reporter == null) {
                reporter = new UCGISMReporter(activity.getApplicationContext());
            }

            realInit(activity.getApplicationContext());
        }

        //通用设置
        if (reporter != null) reporter.setContext(activity);
    }

    /**
     * First init stage: parses the config and builds only the reporters for types 4 and 5, which
     * need just the Application; other types wait for init(Activity). The logged cost covers both
     * parsing and initialization.
     */
    public void init(Application application) {
        Logger.printLog(TAG, "start init third reporter!");

        long startTime = System.currentTimeMillis();

        //解析渠道配置信息
        parseDataReportConfig();

        //按渠道信息进行上报器的实例化和上报器自身的初始化
        if (reporterType == 5) { //拼多多
            Logger.printLog(TAG, "init reporterType: pdd");

            if (reporter == null) {
                reporter = new PDDReporter(application);
            }

            realInit(application);
        } else if (reporterType == 4) { //百度
            Logger.printLog(TAG, "init reporterType: BAIDU");

            if (reporter == null) {
                reporter = new BaiduReporter(application);
            }

            realInit(application);
        }

        Logger.printLog(TAG, "init third reporter cost：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Maps reporterType to a string resource name, with 0 through 6 each having its own and any
     * other value using the unknown one. It then hands the resolved display name and the current
     * app arguments to the mock manager.
     */
    private void initMockDataReportManager(Activity activity) {
        String mediaChannelName = null;
        String mediaChannelNameResName;

        switch (reporterType) {
            case 0:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_none";
                break;
            case 1:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_jrtt";
                break;
            case 2:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_uc";
                break;
            case 3:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_ks";
                break;
            case 4:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_baidu";
                break;
            case 5:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_pdd";
                break;
            case 6:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_gdt";
                break;
            default:
                mediaChannelNameResName = "sq_h5_sdk_mock_data_report_medial_channel_unknown";
                break;
        }

        mediaChannelName = activity.getString(ResourceMan.getStringId(activity, mediaChannelNameResName));

        MockMediaChannelArguments mediaChannelArguments = new MockMediaChannelArguments(reporterType, mediaChannelName, appId, appName, appKey);
        MockDataReportManager.getInstance().init(activity, mediaChannelArguments);
    }

    /**
     * Builds the names of arguments missing for the current reporter. With a reporter, AppId is
     * always checked and the other three only when the reporter says it needs them. For example,
     * appId -1 plus an empty appKey on a reporter needing a key gives ["AppId", "AppKey"]. Without
     * a reporter, the first three are always listed.
     */
    private List<String> lackArgs() {
        List<String> lackArgs = new ArrayList<>(4);

        if (reporter != null) {
            if (appId <= 0) {
                lackArgs.add("AppId");
            }
            if (reporter.isNeedAppKey() && TextUtils.isEmpty(appKey)) {
                lackArgs.add("AppKey");
            }
            if (reporter.isNeedAppName() && TextUtils.isEmpty(appName)) {
                lackArgs.add("AppName");
            }
            if (reporter.isNeedReferer() && TextUtils.isEmpty(referer)) {
                lackArgs.add("Referer");
            }
        } else {
            lackArgs.add("AppId");
            lackArgs.add("AppKey");
            lackArgs.add("AppName");

            if (TextUtils.isEmpty(referer)) {
                lackArgs.add("Referer");
            }
        }

        return lackArgs;
    }

    /**
     * Shared setup for a chosen reporter. It publishes the missing arguments, passes the channel
     * arguments and device ids, and bridges activation, register and pay outcomes to the mock
     * manager. It also installs the listener that turns pay results into quality events. It does
     * nothing when no reporter was created.
     */
    private void realInit(Context context) {
        if (reporter == null) {
            return;
        }

        MockDataReportManager.getInstance().setLackArgs(lackArgs());

        try {
            // Each value is concatenated with "", so a null field arrives as the string "null"
            // rather than as null.
            HashMap<String, String> initParams = new HashMap<>();
            initParams.put("reporter_type", "" + reporterType);
            initParams.put("app_id", "" + appId);
            initParams.put("app_name", "" + appName);
            initParams.put("app_key", "" + appKey);
            initParams.put("app_channel", "" + referer);
            initParams.put("andid", "" + UserInformation.getInstance().getData_ue_androidid());
            initParams.put("oaid", "" + UserInformation.getInstance().getData_oaid());
            reporter.init(context, initParams, new IDataReportCallback() {
                @Override
                public void onActivate(boolean sendSuccess) {
                    MockDataReportManager.getInstance().notifyActivateState(sendSuccess);
                }

                @Override
                public void onRegister(boolean sendSuccess) {
                    MockDataReportManager.getInstance().notifyRegisterState(sendSuccess);
                }

                @Override
                public void onPay(boolean sendSuccess) {
                    MockDataReportManager.getInstance().notifyPayState(sendSuccess);
                }
            });

            //统计
            try {
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_INIT, initParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so the listener is installed even when reporter.init or the init
        // quality event throws.
        reporter.setReportListener(new BaseDataReporter.OnReportListener() {
            @Override
            public void reportPaySuccess(HashMap<String, String> extData) {
                // Device ids are added only when the reporter supplied a map; a null map is still
                // passed on to the quality report.
                if (extData!=null) {
                    extData.put("andid", UserInformation.getInstance().getData_ue_androidid());
                    extData.put("oaid", UserInformation.getInstance().getData_oaid());
                }

                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REPORT_PAY_SUCCESS, extData);
            }

            @Override
            public void reportPayFail(HashMap<String, String> extData) {
                if (extData!=null) {
                    extData.put("andid", UserInformation.getInstance().getData_ue_androidid());
                    extData.put("oaid", UserInformation.getInstance().getData_oaid());
                }

                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REPORT_PAY_FAILED, extData);
            }
        });
    }

    /**
     * Has an effect only once an init method has created a reporter; an earlier call is dropped,
     * not queued.
     */
    public void agreePrivacy() {
        if (reporter != null) {
            reporter.agreePrivacy();
        }
    }

    /**
     * Also invoked from init(Activity) for type 6; the resume quality event is sent only when a
     * reporter exists.
     */
    public void onResume() {
        if (reporter != null) {
            reporter.onResume();

            //统计
            try {
                HashMap<String, String> extData = new HashMap<>();
                extData.put("andid", ""+UserInformation.getInstance().getData_ue_androidid());
                extData.put("oaid", ""+UserInformation.getInstance().getData_oaid());
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_ON_RESUME, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause() {
        if (reporter != null) {
            reporter.onPause();
        }
    }

    /**
     * The unique uid goes to the reporter and, unchanged, into the quality event under unique_uid.
     */
    public void setUniqueUid(String uniqueUid) {
        if (reporter != null) {
            reporter.setUniqueUid(uniqueUid);

            try {
                HashMap<String, String> extData = new HashMap<>();
                extData.put("unique_uid", uniqueUid);

                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_SET_UNION_ID, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reaches the reporter; the device ids added to quality events are read from
     * UserInformation, not taken from this value.
     */
    public void setOAID(String oaid) {
        if (reporter != null) {
            reporter.setOAID(oaid);
        }
    }

    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (reporter != null) {
            reporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwards the account type as an int and records it as a string. Exceptions from the reporter
     * are caught here, so a failing channel does not propagate to the caller.
     */
    public void reportRegister(int register) {
        Logger.printLog(TAG, "reportRegister:" + register);

        if (reporter != null) {
            try {
                reporter.reportRegEvent(register);

                HashMap<String, String> extData = new HashMap<>();
                extData.put("account_type", "" + register);
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REGISTER, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportLogin(String login) {
        Logger.printLog(TAG, "reportLogin:" + login);

        if (reporter != null) {
            try {
                reporter.reportLoginEvent(login);
                HashMap<String, String> extData = new HashMap<>();
                extData.put("account_type", login);
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_LOGIN, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only on the local path, where the pay event is sent directly with payMoney
     * parsed as a float. Otherwise the server decides the amount asynchronously, and the method
     * returns false even though sending may still follow. False also covers no reporter, a
     * reporter whose isReportData is false, or an exception such as a non-numeric payMoney.
     */
    public boolean reportPurchase(boolean isLocalPush, String finalOrderID, String payMoney) {
        Log.i(Logger.TAG, "reportPurchase() payMoney=" + payMoney + ", isLocalDebug=" + isLocalPush + ", finalOrderID="+finalOrderID);

        if (reporter != null) {
            try {
                final HashMap<String, String> extData = new HashMap<>();
                extData.put("money", payMoney);

                // Checked before anything is sent, so a reporter that does not report data skips
                // both the server request and the start event.
                if (!reporter.isReportData()) {
                    Logger.w("reportPurchase() ignore! dont support." + reporter.getClass().getSimpleName());
                    return false;
                }

                if (isLocalPush) {
                    HashMap<String,String> extendJson = new HashMap<>();
                    extendJson.put("original_money", payMoney);
                    extendJson.put("fx_order_id", finalOrderID);
                    reporter.reportPayEvent(Float.parseFloat(payMoney), extendJson);
                    return true;
                }

                // The request runs asynchronously. The start event below is sent with the same
                // extData map, into which the success callback later writes the server amount
                // under money.
                getPayCallbackRuleRequest(finalOrderID, payMoney, extData);
                extData.put("fx_order_id", finalOrderID);
                extData.put("andid", UserInformation.getInstance().getData_ue_androidid());
                extData.put("oaid", UserInformation.getInstance().getData_oaid());
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REPORT_PAY_START, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Logger.w("reportPurchase() ignore! reporter is null.");
        }

        return false;
    }

    /**
     * Asks the server whether to send this payment to the channel and with what amount. The
     * parameters plus a timestamp in seconds are signed as the MD5 of a fixed prefix, the
     * timestamp and the sorted parameters joined by "-". The result is added as sign.
     */
    private void getPayCallbackRuleRequest(String finalOrderId, String payMoney, HashMap extData) {
        // Seconds, not milliseconds: 12345678 ms gives 12345. The same value fills client_pay_time
        // and timestamp and is part of the signed string.
        long timestamp = System.currentTimeMillis() / 1000;
        String loginAccount = ApplicationPrefUtils.getString(SDKAppManager.getInstance().getContext(), "login_account", "");
        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();
        requestHashMap.put("order_id", finalOrderId);
        requestHashMap.put("pay_money", payMoney);
        requestHashMap.put("login_account", loginAccount);
        requestHashMap.put("client_pay_time", "" + timestamp);
        requestHashMap.put("activation_code", UserInformation.getInstance().getData_activation_code());
        requestHashMap.put("game_id", UserInformation.getInstance().getData_game_id());
        requestHashMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
        requestHashMap.put("timestamp", "" + timestamp);
        // Computed before sign is put in the map, so the signature covers every other field.
        String signMd5 = CommonUtils.getMd5EncryptionStr("YOUR_SIGN_SALT" + "-" + timestamp + "-" + SignUtils.sortHashMapParams(requestHashMap));
        requestHashMap.put("sign", signMd5);
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.i(TAG, "获取回传规则配置成功: \n" + paramObject);
                currentRetryCount = 0;
                // A missing code defaults to 0 and lands in the error branch; only code 1 with a
                // data object is treated as a rule.
                int code = paramObject.optInt("code", 0);
                JSONObject data = paramObject.optJSONObject("data");
                if (code == 1 && data != null) {
                    // A missing is_need_callback reads as 0. Any value other than 1 records a pay
                    // failure with final_money 0.0 and the request data instead of sending to the
                    // channel.
                    int is_need_callback = data.optInt("is_need_callback");
                    if (is_need_callback == 1) {
                        // Read with optInt, so the channel receives an int amount that may differ
                        // from payMoney; the original amount and order id travel in extendJson for
                        // comparison.
                        int callback_money = data.optInt("callback_money");
                        Log.i(TAG, "callback_money: " + callback_money);
                        extData.put("money", callback_money);
                        if (reporter != null) {
                            HashMap<String,String> extendJson = new HashMap<>();
                            extendJson.put("original_money", payMoney);
                            extendJson.put("fx_order_id", finalOrderId);
                            reporter.reportPayEvent(callback_money, extendJson);
                        }
                    } else {
                        Log.i(TAG, "回调规则，不回传，is_need_callback=" + is_need_callback);
                        HashMap<String, String> extData = new HashMap<>();
                        extData.put("is_need_callback", "" + is_need_callback);
                        extData.put("request_data", "" + String.valueOf(requestHashMap));
                        extData.put("original_money", payMoney);
                        extData.put("final_money", "0.0");
                        extData.put("fx_order_id", finalOrderId);
                        AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REPORT_PAY_FAILED, extData);
                    }
                } else {
                    Log.i(TAG, "回调规则接口返回错误，错误码code=" + code);
                    HashMap<String, String> extData = new HashMap<>();
                    extData.put("code", "" + code);
                    extData.put("response_data", "" + paramObject);
                    extData.put("original_money", payMoney);
                    extData.put("final_money", "0.0");
                    extData.put("fx_order_id", finalOrderId);
                    AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_REPORT_PAY_FAILED, extData);
                }
            }

            @Override
            public void callbackError(String errorMsg, Throwable t) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("error", errorMsg);
                extra.put("original_money", payMoney);
                extra.put("fx_order_id", finalOrderId);
                AppQualityManager.report(AppQualityEvent.MEDIA_GDT_SDK_CALLBACK_PAY_RULE_FAILED, extra);

                // Retries at most 3 times, 5 seconds apart on the main looper, with the same
                // order, amount and map. Each retry recomputes the timestamp and sign, and each
                // failure sends its own failed-rule quality event. Starting from 0, the fourth
                // failure in a row falls through and sends a pay event of 0.0.
                if (currentRetryCount < 3) {
                    currentRetryCount++;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        getPayCallbackRuleRequest(finalOrderId, payMoney, extData);
                    }, 5 * 1000);
                } else {
                    HashMap<String,String> extendJson = new HashMap<>();
                    extendJson.put("original_money", payMoney);
                    extendJson.put("fx_order_id", finalOrderId);
                    reporter.reportPayEvent(0.0f, extendJson);
                }
            }
        }, new RequestModel("https://reporting.example/api/v1/callback/pay-rule/compute", requestHashMap));
    }

    /**
     * Dispatches by request code: 1002 is role creation, 1004 role update, 1003 enter game, and
     * 3000 a custom event chosen by the bundle's eventType. Other codes and unknown event types do
     * nothing. The bundle's toString goes into role_info, empty for a null bundle.
     */
    public void reportGameData(int requestCode, Bundle info) {
        if (reporter == null) return;

        try {
            HashMap<String, String> extData = new HashMap<>();

            String role_info = info != null ? info.toString() : "";
            extData.put("role_info", role_info);


            if (requestCode == 1002) {
                reporter.reportRoleCreateEvent(info);

                // 角色创建
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_CREATE_ROLE, extData);
            } else if (requestCode == 1004) {
                reporter.reportRoleUpdateEvent(info);

                // 角色升级
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_ROLE_LEVEL_UP, extData);
            } else if (requestCode == 1003) {
                reporter.reportEnterGameEvent(info);

                // 进入游戏
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_ENTER_GAME, extData);
            } else if (requestCode == 3000) {
                // A null bundle leaves eventType empty, so code 3000 then sends no custom event.
                String eventType = "";

                if (info != null) {
                    eventType = info.getString("eventType", "");
                }

                if ("view_activity".equals(eventType)) {
                    reporter.reportCustomEvent(info);

                    // 查看活动
                    AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_VIEW_ACTIVITY, extData);
                } else if ("view_mall".equals(eventType)) {
                    reporter.reportCustomEvent(info);

                    // 查看商城
                    AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_VIEW_MALL, extData);
                } else if ("tutorial_finish".equals(eventType)) {
                    // Unlike the other two custom events, the tutorial quality event is sent
                    // without extData.
                    reporter.reportCustomEvent(info);

                    // 完成新手引导
                    AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_FINISH_TUTORIAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launch quality event carries no extra data and is sent only if onLaunchApp returns
     * without throwing.
     */
    public void reportLaunch() {
        if (reporter != null) {
            try {
                reporter.onLaunchApp();

                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_LAUNCH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The exit quality event stores the android id under "aid", while the other events in this
     * class use "andid".
     */
    public void reportExit() {
        if (reporter != null) {
            try {
                reporter.onExitApp();

                HashMap<String,String> extData = new HashMap<>();
                extData.put("aid", UserInformation.getInstance().getData_ue_androidid());
                extData.put("oaid", UserInformation.getInstance().getData_oaid());
                AppQualityManager.report(AppQualityEvent.MEDIA_EVENT_EXIT_GAME, extData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
