/*
 * Manages timed in-game activity pages and a floating activity icon through the single enum
 * instance. requestActivities posts device parameters, zone and role data, and an extra JSON
 * string to an activity endpoint. On success, parseActivityResponse refills a queue of activity
 * entries and a set of their page URLs, opens the first entry and shows or removes the float icon.
 * An entry opens after its delay on a main-thread handler unless its per-day count has reached the
 * limit, in which case the next queued entry is tried. Each later entry opens with zero delay
 * whenever update is called as an Observer. requestActivities must run first, because it stores
 * the context reference and game data that update and URL building rely on.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUActivitiesParams;
import com.game.usdk.model.GameUActivitiesResponse;
import com.game.usdk.model.GameUActivityFloatInfo;
import com.game.usdk.model.GameUActivityInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.weidget.floatview.ActivityFloatView;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 游戏活动管理类：请求活动入口、按队列弹出活动页、管理活动浮窗
 *
 */
public enum ActivitiesManager implements Observer {

    /**
     * The single enum constant, so every caller shares all the state below.
     */
    INSTANCE;

    private final Gson gson = new Gson();
    //活动相关
    private WeakReference<Context> contextRef;
    /**
     * Created lazily on the main looper in parseActivityResponse; until then openActivityUrl
     * returns without doing anything.
     */
    private Handler activityHandler;// 延时显示活动的handler
    /**
     * Capacity equals the entry count of the response that created it; later responses reuse it
     * when that capacity is large enough.
     */
    private ArrayBlockingQueue<GameUActivityInfo> activityQueue;// 活动信息队列
    /**
     * Page URLs of the latest response, matched as prefixes by isActivityUrl.
     */
    private HashSet<String> activityUrlSet;// 活动url集合
    /**
     * Set by requestActivities and may be null, in which case URLs are used without extra query
     * parameters.
     */
    private GameUGameData gameUGameData;//游戏数据
    //浮窗相关
    public static final int TYPE_ACTIVITY_LIST = 0;//活动
    /**
     * realOpenActivityUrl reports a click only for this source, and isActivityUrl rejects URLs
     * that carry from_type with this value.
     */
    public static final int TYPE_ACTIVITY_FLOAT = 1;//浮窗活动
    /**
     * Static and overwritten from the given context on each showFloatView call.
     */
    public static int screenWidth = 0;// 屏幕宽度
    public static int screenHeight = 0;// 屏幕高度
    /**
     * Reused across showFloatView calls with a new config, and set to null by destroyFloatView.
     */
    private ActivityFloatView floatView;//浮窗
    public static final String KEY_FLOAT_CLICK = "float_icon_open";//点击
    public static final String KEY_FLOAT_CLOSE = "float_icon_close";//关闭


    /**
     * 浮窗移动更新
     * @param mParams
     */
    public void updateWindow(WindowManager.LayoutParams mParams){
        // Only x and y come from the params; -1 is passed for the other two arguments.
        if(floatView != null){
            floatView.update(mParams.x, mParams.y, -1, -1);
        }
    }
    /**
     * 显示浮窗
     * 
     * @param floatIconConfig
     */
    public synchronized void showFloatView(final Context context, final GameUActivityFloatInfo floatIconConfig) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // A visible float is removed first, so a new view is built below; a hidden but non-null
        // view is reused with the new config.
        if (floatView != null && floatView.isShowing()) {// 如果还在显示中，先干掉
            destroyFloatView();
        }
        // A missing config or an empty icon or page URL leaves no float, because any visible one
        // was already removed above.
        if ((floatIconConfig == null) || TextUtils.isEmpty(floatIconConfig.iconUrl)
                || TextUtils.isEmpty(floatIconConfig.pageUrl)) {
            return;
        }
        // The context must be an Activity, since this cast sits outside the try block.
        if (!CommonUtils.isValidActivity((Activity) context)) {
            return;
        }
        // Construction or start failures are logged and never reach the caller.
        try {
            if (floatView == null) {
                floatView = new ActivityFloatView(context, floatIconConfig);
            }
            floatView.setFloatIconConfig(floatIconConfig);
            LoggerU.d("FloatViewManager showFloatView：" + floatView);
            floatView.startFloatView((Activity)context);
        } catch (Exception e) {
            LoggerU.e("悬浮窗显示异常！");
            e.printStackTrace();
        }
    }

    /**
     * 取消浮窗
     */
    public synchronized void destroyFloatView() {
        LoggerU.d("FloatViewManager destroyFloatView：" + floatView);
        if (floatView != null) {
            try {
                // The reference is cleared only if hideView returns normally.
                floatView.hideView();
                floatView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 游戏活动入口请求
     *
     * @param context
     * @param json    附加信息，可不传
     * @param gameData 
     */
    public void requestActivities(final Context context, final String json, final GameUGameData gameData) {
        if (context == null) {
            return;
        }
        // The context and game data are kept for update and URL building; the weak reference does
        // not keep the context alive.
        gameUGameData = gameData;
        contextRef = new WeakReference<>(context);
        GameUActivitiesParams activitiesParams = new GameUActivitiesParams(context);
        String params_json = gson.toJson(activitiesParams);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // The params object is serialized and read back as a string map, so each of its JSON
        // fields becomes a form field.
        HashMap<String, String> reqMap = gson.fromJson(params_json, type);
        if (gameData != null) {
            reqMap.put("sid",gameData.getZoneId());
            reqMap.put("sname",gameData.getZoneName());
            reqMap.put("role_id",gameData.getRoleId());
            reqMap.put("role_name",gameData.getRoleName());
        }
        // Appending an empty string turns a null extra into the text "null" instead of leaving the
        // field out.
        reqMap.put("source_ext", json + "");
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        String url = "https://hdapi.sdk.example/?c=c_entrance&a=ys_icon&f=clientsdk&system=android";
        // Only onSuccess continues; both error paths just log and leave the previous queue and
        // float in place.
        sdkNetworkApi.postRequest(url, reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                LoggerU.i("activity request success: " + message);
                parseActivityResponse(context, data);
            }

            @Override
            public void onError(int code, String message, String data) {
                LoggerU.e("activity request onError: code:" + code + ",msg:" + message);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.e("activity request onNetError: msg:" + errorMsg);
            }
        });
    }

    /**
     * 解析活动入口返回内容
     *
     * @param data
     */
    private void parseActivityResponse(final Context context, String data) {
        LoggerU.i("parseActivityResponse:" + data);
        // A null parse result leaves all current state unchanged.
        GameUActivitiesResponse response = gson.fromJson(data, GameUActivitiesResponse.class);
        if (response == null) {
            return;
        }
        if (response.getActiveListConfig() != null
                && response.getActiveListConfig().size() > 0) {
            if (activityHandler == null) {
                activityHandler = new Handler(Looper.getMainLooper());
            }
            int activitiesCount = response.getActiveListConfig().size();
            LoggerU.i("getActiveListConfig size():" + activitiesCount);
            // Example: a queue with capacity 3 and a response of 5 entries gets a new queue of 5,
            // while 2 entries reuse the 3-slot queue after clearing.
            if (activityQueue == null
                    || activityQueue.size() + activityQueue.remainingCapacity() < activitiesCount) {
                activityQueue = new ArrayBlockingQueue<>(activitiesCount);
            }
            if(activityUrlSet == null){
                activityUrlSet = new HashSet<>();
            }
            activityQueue.clear();
            activityUrlSet.clear();
            //放入队列数组
            for (int i = 0; i < activitiesCount; i++) {
                try {
                    // Capacity is at least the entry count after clearing, so put does not block;
                    // a null entry makes put throw, which is caught so that entry is skipped.
                    activityQueue.put(response.getActiveListConfig().get(i));
                    activityUrlSet.add(response.getActiveListConfig().get(i).page_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the head entry is opened now, and each remaining entry waits for an update
            // call.
            LoggerU.i("activityQueue size():" + activityQueue.size());
            //初始化活动
            openActivityUrl(context, activityQueue.poll());
        }
        // The float page gets zone and role parameters with source 1 before it is shown; a
        // response without a float config removes any current float.
        if (response.getFloatIconConfig() != null) {
            response.getFloatIconConfig().pageUrl = warpUrlWithZoneAndRoleInfo(response.getFloatIconConfig().pageUrl, 1);
            showFloatView(context, response.getFloatIconConfig());
        } else {
            destroyFloatView();
        }
    }

    @Override
    public void update(Observable observable, Object msg) {
        // The message is only logged, so any notification advances the queue.
        LoggerU.i("收到关闭通知，msg：" + msg + ",activityQueueSize:"
                + (activityQueue == null ? 0 : activityQueue.size()));
        if (activityQueue == null || activityQueue.isEmpty()) {
            return;
        }
        //要显示下一个活动
        GameUActivityInfo activityInfo = activityQueue.poll();
        if (contextRef != null && contextRef.get() != null && activityInfo != null) {
            // Entries opened after the first ignore their configured delay.
            activityInfo.delay_show_seconds = 0;
            openActivityUrl(contextRef.get(), activityInfo);
        }
    }

    /**
     * 打开活动页面
     *
     * @param context
     * @param activityInfo
     */
    private void openActivityUrl(final Context context, final GameUActivityInfo activityInfo) {
        // A null handler means no response with entries has been parsed yet.
        if (activityInfo == null || context == null || activityHandler == null) {
            return;
        }
        int times = activityInfo.daily_show_times;
        // A negative delay is clamped to zero, so it opens on the next handler turn.
        if (activityInfo.delay_show_seconds < 0) {
            activityInfo.delay_show_seconds = 0;
        }
        //判断当日显示次数，未超限才显示
        if (!isDailyMaxTimes(context,times,activityInfo.activity_id)) {
            // 经过延时时间后打开活动页
            activityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoggerU.i("收到关闭通知，打开链接，活动id：" + activityInfo.activity_id);
                    // Source 0 means no float click is reported for queued pages.
                    realOpenActivityUrl(context, activityInfo.activity_id, activityInfo.page_url, 0);
                }
            }, activityInfo.delay_show_seconds * 1000);
        } else if (activityQueue != null && !activityQueue.isEmpty()) {
            // When the limit is reached, this recursion moves straight to the next entry until one
            // is under its limit or the queue is empty.
            openActivityUrl(context, activityQueue.poll());
        }
    }

    /**
     * 打开活动页面
     * @param context 上下文
     * @param activityUrl 活动链接
     * @param fromType 来源类型
     */
    public void realOpenActivityUrl(Context context,String activityId,String activityUrl,int fromType) {
    	if (TextUtils.isEmpty(activityUrl)) {
          	return ;
        }
    	// Parameters are appended to the original page URL, so the loaded URL still starts with
    	// page_url as stored for isActivityUrl.
    	activityUrl = warpUrlWithZoneAndRoleInfo(activityUrl,fromType);
        WebViewUtils.startWebView(context, activityUrl,"活动", null);
        if(TYPE_ACTIVITY_FLOAT == fromType){
            DataReportManager.getInstance().reportActivityFloatClickEvent(context,KEY_FLOAT_CLICK,activityId);
        }
    }

    /**
     * 判断当天显示次数是否达到最大
     *
     * @param activityId
     * @return 如果大于最大次数返回true，否则false
     */
    private boolean isDailyMaxTimes(Context context,int maxTimes,String activityId) {
        //最大次数小于1时视为已达上限，不显示
        if (maxTimes < 1) {
            // A zero or negative daily_show_times means the page never shows.
            return true;
        }
        //判断是否已经达到最大显示次数
        int times;
        String timesKey = getDayKey(activityId);//当日显示次数key
        // The check itself records the display: with a maximum of 2 and a stored count of 1, it
        // stores 2 and returns false, and the next call returns true.
        times = DBUtil.getInteger(context,"db_usdk_game",timesKey);
        LoggerU.d("==> timesKey:" + timesKey + ",当前times:" + times + ",最大次数：" + maxTimes);
        if (times >= maxTimes) {
            LoggerU.w("活动页当日显示次数超限，不再显示：" + activityId);
            return true;
        }
        times++;
        DBUtil.setInteger(context, "db_usdk_game", timesKey, times);
        return false;
    }

    /**
     * The key has the form id_yyyyMMdd_user_server, so counts restart each day and are kept
     * separately per account and server.
     */
    public String getDayKey(String activiId) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        //按日期、账号和区服区分
        return activiId + "_" + df.format(new Date())+"_"+ GameUSDK.getInstance().getGameUser().getUname()+"_"+ DataReportManager.getInstance().getServerId();
    }

    /**
     * 角色和区服id拼接
     *
     * @param url
     * @return
     */
    private String warpUrlWithZoneAndRoleInfo(String url, int fromType) {
        if (gameUGameData == null) {
            return url;
        }
        // appendQueryParameter keeps the existing query, so "page?a=1" becomes "page?a=1&sid=…"
        // with role fields and from_type after it.
        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        urlBuilder.appendQueryParameter("sid", gameUGameData.getZoneId());
        urlBuilder.appendQueryParameter("sname", gameUGameData.getZoneName());
        urlBuilder.appendQueryParameter("role_id", gameUGameData.getRoleId());
        urlBuilder.appendQueryParameter("role_name", gameUGameData.getRoleName());
        urlBuilder.appendQueryParameter("from_type", fromType + "");
        return urlBuilder.toString();
    }

    /**
     * 判断是否为活动页面
     *
     * @param loadedUrl
     * @return
     */
    public boolean isActivityUrl(String loadedUrl) {
        if (TextUtils.isEmpty(loadedUrl)) {
            return false;
        }
        // This substring check excludes pages opened from the float icon, even when they match a
        // stored URL.
        if (loadedUrl.contains("from_type=" + TYPE_ACTIVITY_FLOAT)) { //活动浮窗打开的页面，不是游戏公告
            LoggerU.i("从活动悬浮窗打开的活动页，返回false");
            return false;
        }
        if (activityUrlSet != null){
            for (String _url:activityUrlSet){
                // The match is by prefix, so a stored URL matches its own form with appended query
                // parameters.
                if (loadedUrl.startsWith(_url)){
                    return true;
                }
            }
        }
        return false;
    }

    public void onDestroy() {
        if (activityHandler != null) {
            // Cancels delayed opens that are still pending; with a null token, every callback and
            // message is removed.
            activityHandler.removeCallbacksAndMessages(null);
        }
        if (activityQueue != null) {
            activityQueue.clear();
            // The URL set is cleared together with the queue, which disables isActivityUrl matches
            // until the next response.
            activityUrlSet.clear();
        }
        //再把浮窗干掉
        destroyFloatView();
        LoggerU.w("ActivitiesManager onDestroy(), delay task is cancel! ");
    }


}
