/*
 * Collects game, activation and click data and posts each as a signed form map to reporting
 * endpoints. Activation is sent once through reportDeviceInfo after an asynchronous OAID lookup,
 * and game data types 1000 to 1003 wait in a queue until that activation request reports any
 * outcome. The queue is then drained on the main looper one event at a time, with at least 100 ms
 * between sends; other accepted game data types and click events go out at once. Zone id and name
 * from the last game data report are kept for click reports, and one per-process GUID signs both
 * game data and activation requests.
 */
package com.game.usdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.game.usdk.GameUSDK;
import com.game.usdk.interfaces.IData;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.model.UserInformation;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;
import com.google.gson.Gson;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance. setGameChannel must be called before any
 * report method, because channel fields are read straight off getGameChannel() and a null channel
 * would throw NullPointerException.
 */
public class DataReportManager implements IData {
    /**
     * Serializes the whole GameUGameData object into the Base64 extData field of game data
     * reports.
     */
    private final Gson gson = new Gson();
    private static DataReportManager instance;
    //渠道相关信息（包括渠道信息、设备信息、应用信息）
    private GameUChannel gameChannel;
    /**
     * Defaults to "android" and is sent as the deviceform field of the activation report unless
     * setDevicePlatform replaces it.
     */
    private String devicePlatform = "android";
    /**
     * Guards against sending activation twice. It is set before the request goes out, kept true on
     * success and cleared on error, so a later reportDeviceInfo call can only resend after a
     * failure.
     */
    private boolean isReportActive = false;
    //每次使用SDK时生成的随机码，用于游戏方的服务端做验签的标识。
    private String GUID = "";
    /**
     * Filled by the OAID callback in reportDeviceInfo just before the activation map is built;
     * empty until then.
     */
    private String OAID = "";
    //游戏方的小区ID和小区name
    private String serverId = "";
    private String serverName = "";

    /**
     * Minimum gap between two queued game data sends. For example, if the last send finished at
     * 1000 ms and the next event is polled at 1040 ms, it is posted with a 60 ms delay.
     */
    private final static long REPORT_INTERVAL_MS = 100;
    /**
     * Holds queued game data events in arrival order. Its own monitor guards it and the two flags
     * below, so every read or write of the queue happens inside synchronized
     * (gameDataReportQueue).
     */
    private final Queue<GameDataReportEvent> gameDataReportQueue = new LinkedList<>();
    /**
     * True while one drain chain is running, so a second trigger cannot start a parallel chain
     * that would break the send spacing.
     */
    private volatile boolean isProcessingQueue = false;
    /**
     * Set once any activation outcome arrives and never reset. Until then queued events stay held;
     * if reportDeviceInfo is never called, they are never sent.
     */
    private volatile boolean isActiveReportFinished = false;
    /**
     * Main-looper handler, so every queued send and the step that polls the next event run on the
     * UI thread in sequence.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock time, in milliseconds, when the last queued send returned. Zero means nothing has
     * been sent yet, and the first event then gets no delay.
     */
    private volatile long lastReportTime = 0L;
    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getOAID() {
        return OAID;
    }

    public void setOAID(String oaid) {
        OAID = oaid;
    }

    /**
     * Generates a random UUID on first use and returns the same value for the rest of the process.
     * The guid field and the sign input must match, and both call this method.
     */
    public String getGUID() {
        if (TextUtils.isEmpty(GUID)) {
            GUID = UUID.randomUUID().toString();
        }
        return GUID;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DataReportManager getInstance( ) {
        if (instance == null) {
            instance = new DataReportManager();
        }
        return instance;
    }

    private DataReportManager() {
    }

    public GameUChannel getGameChannel() {
        return gameChannel;
    }

    public void setGameChannel(GameUChannel gameChannel) {
        this.gameChannel = gameChannel;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    @Override
    public String getDevicePlatform() {
        return devicePlatform;
    }

    //-------------------------------------------------------
    // #游戏数据上报接口 #

    /**
     * 游戏数据上报接口
     * 说明：数据统计接口
     */
    @Override
    public void reportGameData(Context activity, GameUGameData gameData) {
        LoggerU.i("=> reportGameData ");

        if (gameData == null) {
            return;
        }

        // Only types 1000 to 1004, 1006 and 1007 pass; any other type, such as 1005, is logged and
        // dropped before any state changes.
        if (!(gameData.getDataType() == 1000
                || gameData.getDataType() == 1001
                || gameData.getDataType() == 1002
                || gameData.getDataType() == 1003
                || gameData.getDataType() == 1004
                || gameData.getDataType() == 1006
                || gameData.getDataType() == 1007)) {
            LoggerU.e("错误的类型：" + gameData.getDataType());
            return;
        }

        // Emits the track event before the request is built. This only has an effect for types
        // 1001 to 1003.
        reportGameDataTrackEvent(gameData);

        HashMap<String, String> reqMap = new HashMap<>();

        String sid = "" + gameData.getDataType();

        String zoneId = gameData.getZoneId();
        String zoneName = gameData.getZoneName();

        // Zone id and name are overwritten only when non-empty, so a report without zone data
        // reuses the last known values. These stored values, not the raw ones, go into the map and
        // into later click reports.
        if (!TextUtils.isEmpty(zoneId)) {
            this.serverId = zoneId;
        }
        if (!TextUtils.isEmpty(zoneName)) {
            this.serverName = zoneName;
        }

        String roleId = gameData.getRoleId();
        String roleName = gameData.getRoleName();
        String roleCTime = gameData.getRoleCTime();
        String roleMTime = gameData.getRoleLevelMTime();
        String roleLevel = "" + gameData.getRoleLevel();
        String roleBronLevel = gameData.getRoleBronLevel();
        String roleType = gameData.getRoleType();
        String rolevipLevel = gameData.getVipLevel();
        String partyName = gameData.getPartyName();
        String totleCoin = gameData.getTotleCoin();
        String remainCoin = gameData.getRemainCoin();
        String consumeCoin = gameData.getConsumeCoin();
        String consumeTime = gameData.getConsumeTime();
        String productId = gameData.getProductId();
        String productName = gameData.getProductName();
        String productPrice = gameData.getProductPrice();
        String power = "" + gameData.getPower();
        String powerRanking = gameData.getRanking();
        String powerChangeTime = gameData.getPowerChangeTime();
        String pdata = gameData.getPdata();
        // Unix time in seconds, for example 1700000000123 ms becomes "1700000000". The same string
        // is used in the map and in the signature.
        String time = "" + (System.currentTimeMillis() / 1000);
        String gid = GameUSDK.getInstance().getAppId();
        String pid = GameUSDK.getInstance().getPlatformId();
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        String login_account = GameUSDK.getInstance().getGameUser().getUname();
        String deviceInfo = new GameUDeviceInfo(activity).getDeviceInfo();
        String extData = gson.toJson(gameData);

        reqMap.put("game_id", GameUSDK.getInstance().getAppId());
        reqMap.put("sq_game_id", GameUSDK.getInstance().getCynoNoId());
        reqMap.put("sub_game_id", getGameChannel().c_game_id);
        reqMap.put("c_game_id", getGameChannel().c_game_id);
        reqMap.put("pt_code", getGameChannel().pt_code);
        reqMap.put("guid", getGUID());
        reqMap.put("gid", gid);
        reqMap.put("pid", pid);
        reqMap.put("sid", sid);
        reqMap.put("uid", uid);
        reqMap.put("login_account", login_account);
        reqMap.put("device_info", deviceInfo);
        reqMap.put("referer_info", getInstance().getGameChannel().referer_type);
        reqMap.put("time", time);
        reqMap.put("zone_id", serverId);
        reqMap.put("zone_name", serverName);
        reqMap.put("role_id", roleId);
        reqMap.put("role_name", roleName);
        reqMap.put("role_level", roleLevel);
        reqMap.put("role_level_born", roleBronLevel);
        reqMap.put("role_level_vip", rolevipLevel);
        reqMap.put("role_type", roleType);
        reqMap.put("role_create_time", roleCTime);
        reqMap.put("role_upgrade_time", roleMTime);
        reqMap.put("party_name", partyName);
        reqMap.put("power", power);
        reqMap.put("power_ranking", powerRanking);
        reqMap.put("power_change_time", powerChangeTime);
        reqMap.put("totle_coin", totleCoin);
        reqMap.put("consume_coin", consumeCoin);
        reqMap.put("remain_coin", remainCoin);
        reqMap.put("consume_time", consumeTime);
        reqMap.put("cp_product_id", productId);
        reqMap.put("cp_product_name", productName);
        reqMap.put("cp_product_price", productPrice);
        reqMap.put("pdata", pdata);
        // The JSON is Base64-encoded with NO_WRAP so the value has no line breaks inside the form
        // field.
        if (!TextUtils.isEmpty(extData)) {
            reqMap.put("extData", Base64.encodeToString(extData.getBytes(), Base64.NO_WRAP));
        }
        // The signature is the MD5 of guid, gid, sid, pid, time and a fixed salt, concatenated in
        // that order. If the order changes or a field in the map differs from the one hashed, the
        // signature no longer matches the map.
        String sign = CommonUtils.getMd5EncryptionStr(getGUID() + gid + sid + pid + time + "YOUR_SIGN_SALT");
        reqMap.put("sign", sign);

        //渠道特殊处理.
        GameUChannel.wrapperChannelData(reqMap);

        // The event carries the finished map, so later changes to serverId or serverName do not
        // affect an event that is already queued.
        GameDataReportEvent event = new GameDataReportEvent(reqMap, sid);

        // 1000~1003 类型排队，等待激活上报完成后按间隔发送
        if (gameData.getDataType() == 1000
                || gameData.getDataType() == 1001
                || gameData.getDataType() == 1002
                || gameData.getDataType() == 1003) {
            // Types 1000 to 1003 are queued so they reach the server only after activation. Types
            // 1004, 1006 and 1007 skip the queue and are posted at once, possibly before
            // activation.
            synchronized (gameDataReportQueue) {
                gameDataReportQueue.offer(event);
                LoggerU.i("game data report event added to queue，type:" + sid + "，queue size:" + gameDataReportQueue.size());
            }
            processGameDataReportQueueIfReady();
        } else {
            reportGameDataEvent(event);
        }
    }

    /**
     * Starts a drain only when activation has finished, no drain is running and the queue is not
     * empty. The flag is claimed under the lock, so of several concurrent triggers only one
     * proceeds.
     */
    private void processGameDataReportQueueIfReady() {
        synchronized (gameDataReportQueue) {
            if (!isActiveReportFinished) {
                LoggerU.i("active data reporting，queue waiting...");
                return;
            }
            if (isProcessingQueue) {
                LoggerU.i("game data report queue processing.");
                return;
            }
            if (gameDataReportQueue.isEmpty()) {
                LoggerU.i("game data report queue is empty, return.");
                return;
            }
            isProcessingQueue = true;
        }

        // Called outside the lock, because the method takes the lock itself and then posts to the
        // handler.
        processNextGameDataReportEvent();
    }

    /**
     * Polls one event, computes its delay from lastReportTime, and posts the send to the main
     * handler. The posted task calls this method again, so the chain runs until the queue is
     * empty.
     */
    private void processNextGameDataReportEvent() {
        final GameDataReportEvent eventToReport;

        long delay;
        synchronized (gameDataReportQueue) {
            eventToReport = gameDataReportQueue.poll();
            // An empty poll is the only point where the chain ends. Clearing isProcessingQueue
            // here, under the lock, lets the next enqueue start a new chain.
            if (eventToReport == null) {
                isProcessingQueue = false;
                LoggerU.i("game data report queue is empty, stop processing");
                return;
            }

            long currentTime = System.currentTimeMillis();
            long interval = 0;
            // Delay is the remaining part of REPORT_INTERVAL_MS since the last send. If 150 ms
            // have passed, the interval is already over and the delay is 0.
            if (lastReportTime > 0) {
                interval = currentTime - lastReportTime;
                delay = interval < REPORT_INTERVAL_MS ? (REPORT_INTERVAL_MS - interval) : 0;
            } else {
                delay = 0;
            }

        }

        LoggerU.i("game data report next: " + eventToReport.sid + ", delay: " + delay);
        handler.postDelayed(() -> {
            // Any Throwable from the send is caught and logged, so one failed event neither stops
            // the chain nor leaves isProcessingQueue stuck at true.
            try {
                reportGameDataEvent(eventToReport);
                // Records when the send call returned, not when the server answered; this time
                // sets the spacing for the next event.
                lastReportTime = System.currentTimeMillis();
            } catch (Throwable e) {
                LoggerU.e("game data report event exception: " + eventToReport.sid, e);
            }
            processNextGameDataReportEvent();
        }, delay);
    }

    /**
     * Posts one prepared map and only logs the outcome. A failed event is not requeued here.
     */
    private void reportGameDataEvent(GameDataReportEvent event) {
        String sid = event.sid;
        HashMap<String, String> reqMap = event.reqMap;
        LoggerU.i("start report game data event，type:" + sid);
        //发送数据
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(null, false);
        sdkNetworkApi.postRequest("https://api.data-report.example/index.php?c=android_sdk", reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int i, String msg, String callbackData) {
                LoggerU.i(" GAMEU reportGameData type:" + sid + " ,callbackSuccess:" + msg);
            }

            @Override
            public void onError(int i, String msg, String callbackData) {
                LoggerU.e(" GAMEU reportGameData type:" + sid + " ,callbackError: " + msg);
            }

            @Override
            public void onNetError(String callbackData) {
                LoggerU.e(" GAMEU reportGameData type:" + sid + " ,callbackError: " + callbackData);
            }
        });
    }

    @Override
    public void reportActivityFloatClickEvent(Context context, String eventStr, String activityId) {
        LoggerU.i("reportActivityFloatClickEvent(), event:" + eventStr);
        // An empty event string is dropped without a request.
        if (TextUtils.isEmpty(eventStr)) {
            return;
        }
        HashMap<String, String> reportData = new HashMap<>();

        reportData.put("la", GameUSDK.getInstance().getGameUser().getUname());
        // serverId and serverName are whatever the last game data report stored, and are empty
        // strings if none has run yet.
        reportData.put("sid", serverId);
        reportData.put("sname", serverName);
        reportData.put("client_type", "37-sdk");
        reportData.put("e3", activityId);
        reportData.put("e4", "1");
        reportData.put("e5", eventStr);
        reportData.put("e9", GameUSDK.getInstance().getCynoNoId());
        // Click time is also Unix seconds.
        reportData.put("e10", (System.currentTimeMillis() / 1000) + "");
        reportData.put("e11", "sdk");
        reportData.put("e12", getGameChannel().c_game_id);

        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        sdkNetworkApi.postRequest("https://collect.example/api/v1/gn/37/platform/activity/click?apikey=YOUR_API_KEY&id=17", reportData, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int i, String msg, String callbackData) {
                LoggerU.i("reportActivityFloatClickEvent success!" + msg);
            }

            @Override
            public void onError(int code, String msg, String callbackData) {
                LoggerU.e("reportActivityFloatClickEvent onError! code:" + code + ",msg:" + msg);
            }

            @Override
            public void onNetError(String callbackData) {
                LoggerU.e("reportActivityFloatClickEvent onNetError! msg:" + callbackData);
            }
        });

    }

    /**
     * 上报行为日志(根据上报类型构建对应的cpp数据)
     */
    private void reportGameDataTrackEvent(GameUGameData gameData) {
        if (gameData == null) {
            LoggerU.e("reportGameDataTrackEvent() error!  gameData is NULL!");
            return;
        }
        int dType = gameData.getDataType();

        if (!(dType == 1001
                || dType == 1002
                || dType == 1003)) {
            LoggerU.e("reportGameDataTrackEvent error! invalid data type!" + dType);
            return;
        }

        try {
            JSONObject extInfoObj = new JSONObject();
            // The keys are spelled "sever_id" and "sever_name" as they stand; the receiving side
            // reads these exact keys.
            extInfoObj.put("sever_id", gameData.getZoneId());
            extInfoObj.put("sever_name", gameData.getZoneName());
            extInfoObj.put("role_id", gameData.getRoleId());
            extInfoObj.put("role_name", gameData.getRoleName());
            String extStr = String.valueOf(extInfoObj);
            if (dType == 1001) {
                reportEvent(TrackEventEnum.GAME_SELECT_SERVER, extStr);
            }
            if (dType == 1002) {
                reportEvent(TrackEventEnum.GAME_CREATE_ROLE, extStr);
            }
            if (dType == 1003) {
                reportEvent(TrackEventEnum.GAME_ENTER_GAME, extStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void reportDeviceInfo(Context context) {
        reportDeviceInfo(context, null);
    }

    /**
     * The OAID lookup is asynchronous. The synchronized modifier covers only the registration of
     * the callback, and the real report runs later, when the OAID arrives.
     */
    public synchronized void reportDeviceInfo(Context context, Map<String, String> extra) {
        DeviceInfo.getOAID(oaid -> {
            setOAID(oaid);
            realReportDeviceInfo(context, extra);
        });

    }

    /**
     * Builds and sends the one activation request, which uses sid 2000. Whatever its outcome, the
     * callbacks release the game data queue.
     */
    private synchronized void realReportDeviceInfo(Context context, Map<String, String> extra) {
        String imei = UserInformation.getInstance().getData_imei();
        String oaid = getOAID();

        LoggerU.i("=> reportDeviceInfo，IMEI=" + imei + ", OAID=" + oaid);

        //防止重复发送
        if (this.isReportActive) {
            LoggerU.w("激活数据已发送过，不再发送！");
            return;
        }

        //多个渠道需要的激活参数
        HashMap<String, String> activeDataMap = new HashMap<>();

        activeDataMap.put("deviceform", getDevicePlatform());
        activeDataMap.put("imei", UserInformation.getInstance().getData_imei());
        activeDataMap.put("oaid", oaid);
        activeDataMap.put("androidid", UserInformation.getInstance().getData_androidid());
        activeDataMap.put("ueandroidid", UserInformation.getInstance().getData_ueandroidid());
        activeDataMap.put("language", UserInformation.getInstance().getData_language());
        activeDataMap.put("mac", "");
        activeDataMap.put("net_type", NetworkUtil.getNetworkName(context));
        activeDataMap.put("package_name", context.getPackageName());
        activeDataMap.put("os_version", UserInformation.getInstance().getData_os_version());
        activeDataMap.put("package_version", UserInformation.getInstance().getData_package_version());
        activeDataMap.put("phone_brand", UserInformation.getInstance().getData_phone_brand());
        activeDataMap.put("phone_mf", UserInformation.getInstance().getData_phone_manufacturer());
        activeDataMap.put("phone_model", UserInformation.getInstance().getData_phone_model());
        activeDataMap.put("phone_model_name", UserInformation.getInstance().getData_phone_model_name());
        activeDataMap.put("sdk_version", "3.19.14");
        activeDataMap.put("gid", GameUSDK.getInstance().getAppId());
        activeDataMap.put("game_id", GameUSDK.getInstance().getAppId());
        activeDataMap.put("sq_game_id", GameUSDK.getInstance().getCynoNoId());
        activeDataMap.put("sub_game_id", getGameChannel().c_game_id);
        // The first-launch flag defaults to true when nothing has been stored, so is_firstlaunch
        // is "1" on a fresh install.
        boolean isFirst = DBUtil.getBoolean(context, "db_usdk_game", "key_is_first", true);
        String activeTime = DBUtil.getString(context, "db_usdk_game", "key_first_launch_time");
        String activeCode = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        activeDataMap.put("is_firstlaunch", isFirst ? "1" : "0");
        activeDataMap.put("activation_code", activeCode);
        activeDataMap.put("device_code", UserInformation.getInstance().getData_device_code());
        activeDataMap.put("activation_time", activeTime);
        activeDataMap.put("resolution", UserInformation.getInstance().getData_screen_resolution());
        activeDataMap.put("launch_time", (System.currentTimeMillis() / 1000) + "");
        activeDataMap.put("launch_game", GameUSDK.getInstance().getCynoNoId());
        activeDataMap.put("pt_code", getGameChannel().pt_code);
        activeDataMap.put("third_platform", getGameChannel().third_platform);
        activeDataMap.put("plat_form", getGameChannel().plat_form);
        activeDataMap.put("browser", getGameChannel().browser);
        activeDataMap.put("referer_type", getGameChannel().referer_type);
        activeDataMap.put("referer", getGameChannel().referer);
        activeDataMap.put("referer_param", getGameChannel().referer_param);
        activeDataMap.put("ad_param", getGameChannel().ad_param);
        activeDataMap.put("ad_type", getGameChannel().ad_type);
        activeDataMap.put("bid", getGameChannel().bid);
        activeDataMap.put("lid", getGameChannel().lid);
        activeDataMap.put("idfa", "");
        activeDataMap.put("pt_type", getGameChannel().pt_type);


        String time = (System.currentTimeMillis() / 1000) + "";
        String gid = GameUSDK.getInstance().getAppId();
        String pid = GameUSDK.getInstance().getPlatformId();
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        String login_account = GameUSDK.getInstance().getGameUser().getUname();
        String deviceInfo = new GameUDeviceInfo(context).getDeviceInfo();

        activeDataMap.put("guid", getGUID());
        activeDataMap.put("pid", pid);
        activeDataMap.put("sid", "2000");
        activeDataMap.put("time", time);
        activeDataMap.put("uid", uid);
        activeDataMap.put("login_account", login_account);
        activeDataMap.put("device_info", deviceInfo);
        activeDataMap.put("extData", "");
        // 额外数据上报
        String pdata = "";
        // Extra pairs are packed into one JSON object as pdata. A null or empty map gives an empty
        // pdata, and a pair that fails to serialize is logged and skipped.
        if (extra != null && !extra.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keySet = extra.keySet();
            for (String key : keySet) {
                try {
                    jsonObject.put(key, extra.get(key));
                } catch (Exception e) {
                    LoggerU.e("active data report put json value exception.", e);
                }
            }
            pdata = jsonObject.toString();
        }
        activeDataMap.put("pdata", pdata);

        // Same signature scheme as game data, with the fixed sid "2000" in place of the data type.
        String sign = CommonUtils.getMd5EncryptionStr(getGUID() + gid + "2000" + pid + time + "YOUR_SIGN_SALT");
        activeDataMap.put("sign", sign);

        // Marked as sent before the request goes out, so calls that arrive while it is in flight
        // are rejected by the guard above.
        this.isReportActive = true;

        // The same map is passed to the start event and then filled with result fields for the
        // outcome event, so the outcome event also carries oaid and device_info.
        Map<String, String> reportExtra = new HashMap<>();
        reportExtra.put("oaid", oaid);
        reportExtra.put("device_info", deviceInfo);
        AppQualityManager.report(AppQualityEvent.POLYMERIZATION_ACTIVE_REPORT_START, reportExtra);

        // Start time used to fill costTimeMs in whichever callback runs.
        final long startTime1 = System.currentTimeMillis();
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        // Passed to postRequest together with the trailing flag; how the retries are carried out
        // is up to SDKNetworkApi.
        int maxRetryCount = 3;
        sdkNetworkApi.postRequest("https://api.data-report.example/index.php?c=android_sdk", activeDataMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int i, String msg, String callbackData) {
                LoggerU.e("active data report success!" + msg);
                isReportActive = true;
                reportExtra.put("data", callbackData);
                reportExtra.put("msg", msg);
                reportExtra.put("costTimeMs", String.valueOf(System.currentTimeMillis() - startTime1));
                // 开始发送游戏数据,保证激活优先
                startReportGameDataAfterActive();
                AppQualityManager.report(AppQualityEvent.POLYMERIZATION_ACTIVE_REPORT_SUCCESS, reportExtra);
            }

            @Override
            public void onError(int code, String msg, String callbackData) {
                LoggerU.e("active data report onError! code:" + code + ",msg:" + msg);
                // Cleared on error so a later reportDeviceInfo call may try activation again.
                isReportActive = false;
                reportExtra.put("data", callbackData);
                reportExtra.put("msg", msg);
                reportExtra.put("costTimeMs", String.valueOf(System.currentTimeMillis() - startTime1));
                // 开始发送游戏数据,保证激活优先
                startReportGameDataAfterActive();
                AppQualityManager.report(AppQualityEvent.POLYMERIZATION_ACTIVE_REPORT_FAIL, reportExtra);
            }

            @Override
            public void onNetError(String callbackData) {
                LoggerU.e("active data report onNetError! msg:" + callbackData);
                // Same handling as onError: the guard is reopened and the queue is released.
                isReportActive = false;
                reportExtra.put("errorMsg", callbackData);
                reportExtra.put("costTimeMs", String.valueOf(System.currentTimeMillis() - startTime1));
                // 开始发送游戏数据,保证激活优先
                startReportGameDataAfterActive();
                AppQualityManager.report(AppQualityEvent.POLYMERIZATION_ACTIVE_REPORT_ERROR, reportExtra);
            }
        }, maxRetryCount, true);
    }

    /**
     * Sets the activation-finished flag under the queue lock before triggering a drain. This
     * orders it with the check in processGameDataReportQueueIfReady, so an enqueue racing with
     * this call still gets drained by one side or the other.
     */
    private void startReportGameDataAfterActive() {
        synchronized (gameDataReportQueue) {
            isActiveReportFinished = true;
            LoggerU.i("active data report finished, start report game data.");
        }
        processGameDataReportQueueIfReady();
    }

    // 上报游戏 行为日志
    @Override
    public void reportEvent(TrackEventEnum eventEnum, String extInfo) {
        // Returns early when the enum is null or the SDK context is not yet set; otherwise it only
        // logs the event and its extra info.
        if (eventEnum == null) {
            return;
        }

        Context context = GameUSDK.getInstance().getContext();

        if (context == null) {
            return;
        }

        LoggerU.i("=> Event :" + eventEnum + " , extInfo=" + extInfo);
    }

    /**
     * Pairs a finished request map with its data type; the type string is used only in log
     * messages.
     */
    public static class GameDataReportEvent {
        final HashMap<String, String> reqMap;
        final String sid;

        public GameDataReportEvent(HashMap<String, String> reqMap, String sid) {
            this.reqMap = reqMap;
            this.sid = sid;
        }
    }
}
