/*
 * Fetches the SDK's startup configuration from the platform's init endpoint and spreads it across
 * the SDK. The singleton's init builds a request from package and device data, and the
 * asynchronous success callback walks the response's data object one section at a time. Some
 * sections act on the UI right away (notice dialog, update dialog, splash view), others push
 * settings into AccountManager, ThirdLoginManager and the DNS component, and the rest are cached
 * in fields read later through getters. Float-menu settings all land in one shared FloatConfig,
 * where sortFloatIndex reassigns the static menu slots in FloatMenuItem and parseRedDotData raises
 * red dots that updateRedDotRecord later marks as seen.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.floatview.FloatConfig;
import com.lanrato.h5gamessdk.floatview.FloatMenuItem;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQSplashView;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.SDKUtil;
import com.galrotor.component.sqhttpdns.SQHttpDns;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of the parsed init configuration; every caller reaches the same object
 * through getInstance, so values parsed by one init call are what later getters and red-dot
 * updates see.
 */
public class InitConfigManager {

    // Parameter
    private static final String NAME_JSON_ROI_CONFIG = "roiConfig";
    /**
     * Both "state" keys share a name but are read from different sub-objects (roiConfig and
     * syConfig), so they never collide.
     */
    private static final String NAME_JSON_ROI_STATE = "state";
    private static final String NAME_JSON_SHANYAN_CONFIG = "syConfig";
    private static final String NAME_JSON_SHANYAN_STATE = "state";
    private static final String NAME_JSON_REALNAME_CONFIG = "realnameConfig";

    private static final String NAME_JSON_DOMAIN_CONFIG = "domainConfig";
    private static final String NAME_JSON_SPLASH_CONFIG = "splashConfig";
    private static final String NAME_JSON_SPLASH_ISSHOWSPLASH = "isShowSplash";
    private static final String NAME_JSON_SPLASH_SHOWTIME = "showTime";
    private static final String NAME_JSON_SPLASH_SPLASHTIPS = "splashTips";
    private static final String NAME_JSON_SPLASH_SPLASHMSGS = "splashMsgs";

    private static final String NAME_JSON_NOTICE_CONFIG = "noticeConfig";
    private static final String NAME_JSON_NOTICE_ID = "noticeId";
    private static final String NAME_JSON_NOTICE_MSG = "msg";
    private static final String NAME_JSON_UPDATE_CONFIG = "updateConfig";
    private static final String NAME_JSON_UPDATE_ID = "updateId";
    private static final String NAME_JSON_UPDATE_MSG = "updateMsg";
    private static final String NAME_JSON_UPDATE_URL = "updateUrl";
    private static final String NAME_JSON_UPDATE_VERSION = "updateVersion";
    private static final String NAME_JSON_UPDATE_TYPE = "updateType";
    private static final String NAME_JSON_UPDATE_FORCE = "updateForce";
    private static final String NAME_JSON_UPDATE_METHOD = "updateMethod";


    private static final String NAME_JSON_CDKEY_CONFIG = "cdkeyConfig";
    private static final String NAME_JSON_CDKEY_IS_OPEN = "is_open";

    // 悬浮窗
    private static final String NAME_JSON_FLOAT_CONFIG = "floatConfig";
    private static final String NAME_JSON_FLOAT_OPTION = "option";
    private static final String NAME_JSON_FLOAT_ISSHOWFLOAT = "isShowFloat";
    private static final String NAME_JSON_FLOAT_SIDE = "floatSide";
    private static final String NAME_JSON_FLOAT_Y = "floatY";	//(悬浮球初始Y轴位置值)
    private static final String NAME_JSON_FLOAT_WELFARESTATUS = "welfareStatus";	//(1是 0否!福利码
    private static final String NAME_JSON_FLOAT_ACTIVITYSTATUS = "activityStatus";	//(1是 0否!活动
    private static final String NAME_JSON_FLOAT_BBSSTATUS = "bbsStatus";	//(1是 0否!论坛
    private static final String NAME_JSON_FLOAT_SHARESTATUS = "shareStatus";	//(1是 0否!分享
    private static final String NAME_JSON_FLOAT_WELFAREQRCODE = "welfareQrcode";	//(福利码地址)
    private static final String NAME_JSON_FLOAT_SHAREQRCODE = "shareQrcode";	//(分享二维服地址)
    private static final String NAME_JSON_FLOAT_ACTIVITYURL = "activityUrl";
    private static final String NAME_JSON_FLOAT_BBSURL = "bbsUrl";	//(bbs地址)

    // 红点
    private static final String NAME_JSON_FLOAT_REDDOT_CONFIG = "redDot";
    private static final String NAME_JSON_FLOAT_REDDOT_ACTIVITY = "activity";
    private static final String NAME_JSON_FLOAT_REDDOT_BBS = "bbs";
    private static final String NAME_JSON_FLOAT_REDDOT_COUPON = "coupon";
    private static final String NAME_JSON_FLOAT_REDDOT_DOWNLOAD = "download";
    private static final String NAME_JSON_FLOAT_REDDOT_GIFTS = "gift";
    private static final String NAME_JSON_FLOAT_REDDOT_NEWS = "news";
    private static final String NAME_JSON_FLOAT_REDDOT_WX = "wx";

    // 排序
    private static final String NAME_JSON_FLOAT_SORT_ACTIVITY = "activity";
    private static final String NAME_JSON_FLOAT_SORT_BBS = "bbs";
    private static final String NAME_JSON_FLOAT_SORT_WX = "wx";
    private static final String NAME_JSON_FLOAT_SORT_COUPON = "coupon";
    private static final String NAME_JSON_FLOAT_SORT_DOWNLOAD = "download";
    private static final String NAME_JSON_FLOAT_SORT_CONFIG = "sort";

    // guest config
    private static final String NAME_JSON_GUEST_CONFIG = "guestConfig";
    private static final String NAME_JSON_GUEST_SHOWGUEST = "showGuest";

    // logo config
    private static final String NAME_JSON_LOGO_CONFIG = "logoConfig";
    private static final String NAME_JSON_LOGO_SHOWLOGO = "showLogo";

    // 服务端返回数据字段
    private static final String NAME_JSON_DATA = "data";

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static InitConfigManager instance;

    private static final String TAG = "InitConfigManager";

    /**
     * Set only in init; parseRedDotData and updateRedDotRecord read preferences through it, so
     * init must have run before either.
     */
    private Context mContext;

    /**
     * Raw text of the whole last successful response, kept even when it has no data object; empty
     * until a success callback arrives.
     */
    private String initConfig = "";
    //悬浮窗相关
    private FloatConfig floatConfig;
    private int floatSide = 1;
    private int floatY = 0;
    private boolean isShowFloat = true;

    private boolean isShowGuest = true;

    private boolean isShowLogo = false;
    private boolean isShowShanYanLogin = true;

    private boolean cdkeyFeatureEnabled = false;

    private String roiState = "";

    /**
     * Stays empty unless the response carries a realnameConfig section.
     */
    private String realnameText = "";

    /**
     * Red-dot values from the last response, held so updateRedDotRecord can store the value the
     * user has just seen; null until a redDot section has been parsed.
     */
    String bbs_rd_cfg;	// 论坛
    String activity_rd_cfg;	// 活动
    String news_rd_cfg;	// 最新消息
    String gift_rd_cfg;	// 礼包id
    String download_rd_cfg;   // 下载

    /**
     * Builds the single FloatConfig that all float-menu parsing mutates; getFloatConfig hands out
     * this same instance, so callers see later updates made by init.
     */
    private InitConfigManager(){
        if(floatConfig==null){
            floatConfig = new FloatConfig();
        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static InitConfigManager getInstance() {
        if(instance==null){
            instance = new InitConfigManager();
        }
        return instance;
    }

    public String getInitConfig() {
        return initConfig;
    }

    /**
     * Stores the context, sends the init request and parses the reply in the callback; nothing is
     * parsed synchronously, so getters return their defaults until the response has been handled.
     */
    public void init(final Context context) {

        mContext = context;

        Logger.printLog(TAG, " package manager request start init");

        // On success, each section of data is handled only if present, in a fixed order; the whole
        // walk sits in one try block, so an exception in one section skips every section after it.
        DataCallback<JSONObject> requestCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                if (paramObject == null) {
                    return;
                }
                // Saved before the data check so getInitConfig returns the raw reply even when it
                // lacks a data object.
                initConfig = paramObject.toString();
                Logger.printLog(TAG, "init success:" + initConfig);

                try {

                    JSONObject dataJsonObj = paramObject
                            .optJSONObject(NAME_JSON_DATA);

                    if (dataJsonObj == null) {
                        return;
                    }
                    Logger.printDebugLog(TAG, "dataJsonObj:" + dataJsonObj.toString());

                    // 公告
                    JSONObject noticeJsonObj = dataJsonObj.optJSONObject(NAME_JSON_NOTICE_CONFIG);
                    if(noticeJsonObj!=null){
                        Logger.printDebugLog(TAG,"[init] parse notice config");
                        String noticeId = noticeJsonObj.optString(NAME_JSON_NOTICE_ID);
                        String noticeMsg = noticeJsonObj.optString(NAME_JSON_NOTICE_MSG);

                        // A notice with an empty message is skipped even if it has an id.
                        if(!TextUtils.isEmpty(noticeMsg)){
                            NoticeManager.showNoticeDialog(context, noticeId, noticeMsg, true);
                        }

                    }

                    // 检查更新
                    JSONObject updateJsonObj = dataJsonObj.optJSONObject(NAME_JSON_UPDATE_CONFIG);
                    // Unlike the notice, the update dialog is requested whenever the section
                    // exists; any filtering by id or version is left to UpdateManager. Missing
                    // numeric fields default to 1.
                    if(updateJsonObj!=null){
                        String updateId = updateJsonObj.optString(NAME_JSON_UPDATE_ID);
                        String updateMsg = updateJsonObj.optString(NAME_JSON_UPDATE_MSG);
                        String updateUrl = updateJsonObj.optString(NAME_JSON_UPDATE_URL);
                        String updateVersion = updateJsonObj.optString(NAME_JSON_UPDATE_VERSION,"");
                        int downloadWay = updateJsonObj.optInt(NAME_JSON_UPDATE_TYPE,1);
                        int updateType = updateJsonObj.optInt(NAME_JSON_UPDATE_FORCE,1);
                        int updateMethod = updateJsonObj.optInt(NAME_JSON_UPDATE_METHOD,1);
                        UpdateManager.showUpdateDialog(context, updateId, updateMsg, updateUrl, updateVersion, downloadWay, updateType, updateMethod);
                    }

                    // 启动页
                    JSONObject splashJsonObj = dataJsonObj.optJSONObject(NAME_JSON_SPLASH_CONFIG);
                    if(splashJsonObj!=null){
                        Logger.printDebugLog(TAG,"[init] parse splash config");

                        // The splash is off unless isShowSplash is exactly 1; a missing key counts
                        // as 0.
                        int isShowSplashInt = splashJsonObj.optInt(NAME_JSON_SPLASH_ISSHOWSPLASH,0);
                        boolean isShowSplash = isShowSplashInt==1;

                        // Passed to setSplashTime unchanged; a missing showTime gives 3000.
                        long showTime = splashJsonObj.optLong(NAME_JSON_SPLASH_SHOWTIME,3000);
                        String splashTips = splashJsonObj.optString(NAME_JSON_SPLASH_SPLASHTIPS);
                        if(isShowSplash){	// 显示启动页

                            // Only non-empty strings are kept, so an array like ["a", "", "b"]
                            // yields two messages; a missing array gives an empty list.
                            ArrayList<String> msgs = new ArrayList<String>();
                            JSONArray splashMsgs = splashJsonObj.optJSONArray(NAME_JSON_SPLASH_SPLASHMSGS);
                            String msg = "";
                            if(splashMsgs != null){
                                for(int i=0;i<splashMsgs.length();i++){
                                    msg = splashMsgs.optString(i);
                                    if(!TextUtils.isEmpty(msg)){
                                        msgs.add(msg);
                                    }
                                }
                            }

                            SQSplashView sv = new SQSplashView(context);
                            sv.setSplashTime(showTime);
                            sv.setMsgs(msgs);
                            sv.setTips(splashTips);
                            // Guards against showing the view twice.
                            if(!sv.isShowing()){
                                sv.show();
                            }
                        }
                    }

                    // 悬浮窗
                    JSONObject floatJsonObj = dataJsonObj.optJSONObject(NAME_JSON_FLOAT_CONFIG);
                    // Each "…Status" flag is on only when its value is 1, while isShowFloat
                    // defaults to 1, so an absent key shows the ball but hides the optional
                    // entries.
                    if(floatJsonObj!=null){
                        Logger.printDebugLog(TAG,"[init] parse float config");

                        // 标识用户信息看否显示，0-不显示，1-显示(用户信息选项)
                        int option = floatJsonObj.optInt(NAME_JSON_FLOAT_OPTION,0);
                        floatConfig.setShowUserInfoSettings(option==1?true:false);

                        //是否隐藏悬浮球， 0：隐藏，1：显示
                        int isShowFloatInt = floatJsonObj.optInt(NAME_JSON_FLOAT_ISSHOWFLOAT,1);
                        floatConfig.setShowFloat(isShowFloatInt==1?true:false);

                        // 设置默认位置
                        int floatSide = floatJsonObj.optInt(NAME_JSON_FLOAT_SIDE,1);
                        // Written only into floatConfig; the local variables floatSide and floatY
                        // shadow the same-named fields here.
                        floatConfig.setFloatSide(floatSide);

                        int floatY = floatJsonObj.optInt(NAME_JSON_FLOAT_Y,0);
                        floatConfig.setFloatY(floatY);

                        int floatWalfaresInt = floatJsonObj.optInt(NAME_JSON_FLOAT_WELFARESTATUS,0);
                        floatConfig.setFloatShowWelfares(floatWalfaresInt==1?true:false);

                        int floatActiveInt = floatJsonObj.optInt(NAME_JSON_FLOAT_ACTIVITYSTATUS,0);
                        floatConfig.setFloatShowActivity(floatActiveInt==1?true:false);

                        int floatBBSInt = floatJsonObj.optInt(NAME_JSON_FLOAT_BBSSTATUS,0);
                        floatConfig.setFloatShowBBS(floatBBSInt==1?true:false);

                        int floatShareInt = floatJsonObj.optInt(NAME_JSON_FLOAT_SHARESTATUS,0);
                        floatConfig.setFloatShowShare(floatShareInt==1?true:false);

                        String walfareQrcodeImgUrl = floatJsonObj.optString(NAME_JSON_FLOAT_WELFAREQRCODE,"");
                        String shareQrcodeImgUrl = floatJsonObj.optString(NAME_JSON_FLOAT_SHAREQRCODE,"");
                        String activeUrl = floatJsonObj.optString(NAME_JSON_FLOAT_ACTIVITYURL,"");
                        String bbsUrl = floatJsonObj.optString(NAME_JSON_FLOAT_BBSURL,"");

                        floatConfig.setFloatWalfaresQRcodeUrl(walfareQrcodeImgUrl);
                        floatConfig.setFloatShareQrcodeUrl(shareQrcodeImgUrl);
                        floatConfig.setFloatActivityUrl(activeUrl);
                        floatConfig.setFloatBbsUrl(bbsUrl);

                        // Parsed after the status flags on purpose: resetFloatIndex can overwrite
                        // the BBS, activity and welfare flags and URLs set just above.
                        JSONObject sortJsonObj = floatJsonObj.optJSONObject(NAME_JSON_FLOAT_SORT_CONFIG);
                        sortFloatIndex(sortJsonObj);

                        // A missing redDot object leaves every red-dot flag unchanged.
                        JSONObject redDotJsonObj =  floatJsonObj.optJSONObject(NAME_JSON_FLOAT_REDDOT_CONFIG);
                        parseRedDotData(redDotJsonObj);

                    }

                    //读取游戏配置
                     String isShowFloatConfig = SDKUtil.readPropertites(context, "game.cfg")
                             .getProperty("SDK_CONFIG_FLOATVIEW_IS_SHOW","1");
                     // The local game.cfg value is applied after the server's float config, so "0"
                     // there hides the ball whatever the server sent; it runs even when no
                     // floatConfig section arrived.
                     Logger.i("sdk local config isShowFloat ： " + isShowFloatConfig);
                     if("0".equals(isShowFloatConfig)){
                         floatConfig.setShowFloat(false);
                     }

                    // guest display, on / off
                    JSONObject guestJsonObj = dataJsonObj.optJSONObject(NAME_JSON_GUEST_CONFIG);
                    if(guestJsonObj!=null){
                        Logger.printDebugLog(TAG,"[init] parse guest config");
                        // A missing showGuest key counts as 1, so the guest option stays on.
                        isShowGuest = guestJsonObj.optInt(NAME_JSON_GUEST_SHOWGUEST,1)==1;
                        AccountManager.getInstance().setGuestModel(isShowGuest);
                    }

                    // logo display, on / off
                    JSONObject logoJsonObj = dataJsonObj.optJSONObject(NAME_JSON_LOGO_CONFIG);
                    if(logoJsonObj!=null){
                        Logger.printDebugLog(TAG,"[init] parse logo config");
                        // Logo display stays off unless showLogo is exactly 1.
                        isShowLogo = logoJsonObj.optInt(NAME_JSON_LOGO_SHOWLOGO,0)==1;
                        AccountManager.getInstance().setLogoModel(isShowLogo);
                    }

                    // cdkey
                    JSONObject cdkeyJsonObj = dataJsonObj.optJSONObject(NAME_JSON_CDKEY_CONFIG);
                    if(cdkeyJsonObj != null ){
                        Logger.printDebugLog(TAG,"[init] parse cdkey config");
                        // Only a section with is_open equal to 1 turns the cdkey feature on;
                        // without the section the field keeps false.
                        cdkeyFeatureEnabled = cdkeyJsonObj.optInt(NAME_JSON_CDKEY_IS_OPEN,0)==1;
                    }

                    //roi
                    JSONObject roiJsonObj = dataJsonObj.optJSONObject(NAME_JSON_ROI_CONFIG);
                    if(roiJsonObj != null ){
                        Logger.printDebugLog(TAG,"[init] parse roi config");
                        // Stored as text and not interpreted here; callers read it through
                        // getRoiState.
                        roiState = roiJsonObj.optString(NAME_JSON_ROI_STATE,"");
                    }
                    //shanyan
                    JSONObject syJsonObj = dataJsonObj.optJSONObject(NAME_JSON_SHANYAN_CONFIG);
                    if(syJsonObj != null ){
                        Logger.printDebugLog(TAG,"[init] parse shanyan config");
                        // The field starts true, but once a syConfig section exists a missing
                        // state key counts as 0 and turns the login off.
                        isShowShanYanLogin = syJsonObj.optInt(NAME_JSON_SHANYAN_STATE,0)==1;
                        ThirdLoginManager.getInstance().setEnabled(isShowShanYanLogin);
                    }

                    //realname
                    JSONObject rnJsonObj = dataJsonObj.optJSONObject(NAME_JSON_REALNAME_CONFIG);
                    if(rnJsonObj != null ){
                        Logger.printDebugLog(TAG,"[init] parse realname config");
                        realnameText = rnJsonObj.optString("realnameText");
                    }

                    // Collects every entry of the domain array, including empty strings, and hands
                    // the list to SQHttpDns; nothing is saved when the array itself is missing.
                    JSONObject domainJsonObj = dataJsonObj.optJSONObject(NAME_JSON_DOMAIN_CONFIG);
                    if(domainJsonObj != null ){
                        Logger.printDebugLog(TAG,"[init] parse domain config");
                        JSONArray domainArray = domainJsonObj.optJSONArray("domain");
                        ArrayList<String> arrayList = new ArrayList<>();
                        if (domainArray != null){
                            for(int i = 0; i < domainArray.length(); i++){
                                arrayList.add(domainArray.optString(i));
                            }
                            SQHttpDns.getInstance().saveEscapeHostList(arrayList);
                        }
                    }

                } catch (Exception e) {
                    // Failures are only printed; fields already set before the exception keep
                    // their new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String paramString, Throwable paramThrowable) {
                // Reports the failure to AppQualityManager; no retry is made and all fields keep
                // their previous values.
                Logger.e("SDK get Init Config failed! error:" + paramString);
                AppQualityManager.report(AppQualityEvent.GET_INIT_CONFIG_FAILED,paramThrowable.toString());
            }
        };

        // Request body: package and version data, device and game identifiers from
        // UserInformation, plus the referer values read from a new HttpRequestEntity.
        HashMap<String,Object> params = new HashMap();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", UserInformation.getInstance()
                .getData_package_version_code());
        params.put("versionName", UserInformation.getInstance()
                .getData_package_version());
        params.put("deviceNum", UserInformation.getInstance()
                .getData_device_code());
        params.put("sdkVersion", "4.9.22");
        params.put("gameId", UserInformation.getInstance()
                .getData_game_id());
        params.put("cGameId", UserInformation.getInstance()
                .getData_c_game_id());

        params.put("referer", UserInformation.getInstance().getData_publish_platform());
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity();
        // Both values are cast to String and may be null if the entity holds nothing under these
        // keys.
        String referParams = (String) httpRequestEntity.get("REFERER_PARAM");
        String adParams = (String) httpRequestEntity.get("AD_PARAM");
        params.put("referParams", referParams);
        params.put("adParams", adParams);
        RequestModel requestModel = new RequestModel(UrlManager.getPlatformUrl().initUrl(), params);

        // Asynchronous; the callback above runs when the request finishes.
        DoRequestUtils.doRequest(requestCallback, requestModel);
    }


    /**
     * Raises a red dot for each entry whose server value is non-empty and differs from the value
     * last stored by updateRedDotRecord. Example: server bbs "v3" with stored "v2" shows the dot;
     * after updateRedDotRecord stores "v3" it stays hidden until the server value changes again.
     */
    private void parseRedDotData(JSONObject redDotJsonObj){
        if(redDotJsonObj == null){
            return;
        }
        try{
            Logger.i("\nredDotJsonObj:" + redDotJsonObj.toString());

            // Missing keys become empty strings, which never raise a dot and, if later stored,
            // make any stored value empty.
            bbs_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_BBS, "");
            activity_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_ACTIVITY, "");
            news_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_NEWS, "");
            gift_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_GIFTS, "");
            download_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_DOWNLOAD,"");

            Logger.d("\nbbs_rd_cfg:" + bbs_rd_cfg+"\n");
            Logger.d("activity_rd_cfg:" + activity_rd_cfg+"\n");
            Logger.d("news_rd_cfg:" + news_rd_cfg+"\n");
            Logger.d("gift_rd_cfg:" + gift_rd_cfg+"\n");
            Logger.d("download_rd_cfg:" + download_rd_cfg+"\n");

            // Flags are only ever set to true here, never cleared, so a dot raised by an earlier
            // response stays raised.
            if(!TextUtils.isEmpty(bbs_rd_cfg)
                    && !bbs_rd_cfg.equals(ApplicationPrefUtils.getString(mContext, "KEY_REDDOT_BBS_INFO", ""))){
                floatConfig.setFloatShowBBSRedDot(true);
            }

            if(!TextUtils.isEmpty(download_rd_cfg)
                    && !download_rd_cfg.equals(ApplicationPrefUtils.getString(mContext, "KEY_REDDOT_DOWNLOAD_INFO", ""))){
                floatConfig.setFloatShowDownloadRedDot(true);
            }

            if(!TextUtils.isEmpty(activity_rd_cfg)
                    && !activity_rd_cfg.equals(ApplicationPrefUtils.getString(mContext, "KEY_REDDOT_ACTIVITY_INFO", ""))){
                floatConfig.setFloatShowActivityRedDot(true);
            }

            if(!TextUtils.isEmpty(news_rd_cfg)
                    && !news_rd_cfg.equals(ApplicationPrefUtils.getString(mContext, "KEY_REDDOT_NEWS_INFO", ""))){
                floatConfig.setFloatShowNewsRedDot(true);
            }

            // The gift value must parse as an integer; "0" means no gift and raises nothing, while
            // a non-numeric value throws and lands in the catch below.
            if(!TextUtils.isEmpty(gift_rd_cfg)){
                if(Integer.parseInt(gift_rd_cfg) !=0
                        && !gift_rd_cfg.equals(ApplicationPrefUtils.getString(mContext, "KEY_REDDOT_GIFTID", ""))){
                    //配置不为0且此ID之前未记录，使得红点弹框
                    Logger.d("有最新礼包！");
                    floatConfig.setFloatShowGiftRedDot(true);
                }
            }
        }catch (Exception e){
            // Only the gift dot is reset on failure; dots for bbs, download, activity and news
            // raised above stay set.
            floatConfig.setFloatShowGiftRedDot(false);
            Logger.e("红点解析异常！请检查数据格式");
            e.printStackTrace();
        }

    }

    /**
     * Stores the current server value for one menu entry so parseRedDotData stops raising its dot
     * until the server sends a new value. Index 1 maps to the gift and 2 to news; the rest compare
     * against FloatMenuItem slots that resetFloatIndex may have moved, so this must use the same
     * indexes the menu was built with.
     */
    public void updateRedDotRecord(int index){

        // Indexes 1 and 2 are tested first; sorted slots start at 5, so they cannot overlap.
        if(index == 1){
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_GIFTID", gift_rd_cfg);
        }else if(index ==2){
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_NEWS_INFO", news_rd_cfg);
        }else if(index == FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE){
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_ACTIVITY_INFO", activity_rd_cfg);
        }else if(index == FloatMenuItem.FLOAT_MENU_INDEX_BBS){
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_BBS_INFO", bbs_rd_cfg);
        }else if(index == FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD){
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_DOWNLOAD_INFO", download_rd_cfg);
        }
    }

    /**
     * Walks the keys of the sort object and gives each its position. Unknown keys are ignored by
     * resetFloatIndex but still use up a position.
     */
    private void sortFloatIndex(JSONObject sortJsonObj){
        if(sortJsonObj == null){
            return;
        }
        try {
            JSONArray array = sortJsonObj.names();
            for(int i = 0; i < array.length(); i++){
                // Position i in the names array decides the menu slot, so the key order of the
                // parsed object controls the menu order.
                String key = sortJsonObj.names().get(i).toString();
                resetFloatIndex(sortJsonObj,key,i);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies one sort key: bbs, download, activity and wx get slot index+5 in FloatMenuItem, so
     * the third key (index 2) lands in slot 7. For bbs, download and activity an empty value hides
     * the entry; coupon and wx are always shown and only take a URL.
     */
    private void resetFloatIndex(JSONObject obj,String key,int index){

        if(key.equals(NAME_JSON_FLOAT_SORT_BBS)){
            String bbs = obj.optString(NAME_JSON_FLOAT_SORT_BBS, "");
            // Writes a static field, so the new slot affects every FloatMenuItem user and
            // updateRedDotRecord's mapping.
            FloatMenuItem.FLOAT_MENU_INDEX_BBS = index+5;
            floatConfig.setFloatShowBBS(TextUtils.isEmpty(bbs)?false:true);
            floatConfig.setFloatBbsUrl(bbs);
        }

        if(key.equals(NAME_JSON_FLOAT_SORT_DOWNLOAD)){
            String download = obj.optString(NAME_JSON_FLOAT_SORT_DOWNLOAD, "");
            FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD = index+5;
            floatConfig.setFloatShowDownload(TextUtils.isEmpty(download)?false:true);
        }


        if(key.equals(NAME_JSON_FLOAT_SORT_ACTIVITY)){
            String activity =  obj.optString(NAME_JSON_FLOAT_SORT_ACTIVITY, "");
            FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE = index+5;
            floatConfig.setFloatShowActivity(TextUtils.isEmpty(activity)?false:true );
            floatConfig.setFloatActivityUrl(activity);
        }

        // Coupon gets no slot of its own; it only turns on the welfare entry with this value as
        // its QR-code URL, even when the value is empty.
        if(key.equals(NAME_JSON_FLOAT_SORT_COUPON)){
            String coupon =  obj.optString(NAME_JSON_FLOAT_SORT_COUPON, "");
            floatConfig.setFloatShowWelfares(true);
            floatConfig.setFloatWalfaresQRcodeUrl(coupon);
        }

        // Shown even when the value is empty; the value becomes the WX entry's URL.
        if(key.equals(NAME_JSON_FLOAT_SORT_WX)){
            String wx =  obj.optString(NAME_JSON_FLOAT_SORT_WX, "");
            FloatMenuItem.FLOAT_MENU_INDEX_WX = index+5;
            floatConfig.setFloatShowWX(true);
            floatConfig.setFloatWXUrl(wx);

        }

    }

    /**
     * Returns the shared instance mutated by init, not a copy, so later responses change what
     * holders of it see.
     */
    public FloatConfig getFloatConfig(){
        return floatConfig;
    }

    public boolean isShowFloat() {
        return isShowFloat;
    }

    public int getFloatSide() {
        return floatSide;
    }

    public int getFloatY() {
        return floatY;
    }

    public void setFloatSide(int floatSide) {
        this.floatSide = floatSide;
    }

    /**
     * False until a response enables it through cdkeyConfig.
     */
    public boolean isCdkeyFeatureEnabled() {
        return cdkeyFeatureEnabled;
    }

    /**
     * Empty until a roiConfig section arrives.
     */
    public String getRoiState() {
        return roiState;
    }

    /**
     * True until a syConfig section sets it from its state value.
     */
    public boolean isShowShanYanLogin() {
        return isShowShanYanLogin;
    }

    /**
     * Empty until a realnameConfig section supplies realnameText.
     */
    public String getRealnameText() {
        return realnameText;
    }
}
