/*
 * Bridges the game's calls to the GameUSDK library and turns the library's callbacks into numbered
 * results posted through ReturnData. initSDK must run first. It stores the Activity that almost
 * every call uses, loads optional permission, ad, TP2 and extension modules by reflection, and
 * then registers listeners and initialises GameUSDK. The init success callback posts the channel
 * JSON. Game requests come in as method calls, often with a JSON string that
 * ReturnData.json2object turns into a model; that model is copied into a GameUSDK model and sent.
 * The single instance, the stored Activity and the listener fields are shared by every method, and
 * the inner activity callback forwards lifecycle events to GameUSDK and to the TP2 module.
 */
package com.selvinex.dq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUBindAccountListener;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.ICnExtensionFeature;
import com.selvinex.sdk.base.plugin.IPermissionListener;
import com.selvinex.sdk.base.plugin.ITP2SdkListener;
import com.selvinex.sdk.impl.ActivityCallbackAdapter;
import com.selvinex.sdk.model.PayExtraData;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.model.ShareExtraData;
import com.selvinex.sdk.model.UserExtraData;
import com.selvinex.sdk.utils.JsonMapConvert;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK37Tools {

    private static final String TAG = SDK37Tools.class.getName();
    /**
     * Created lazily by getInstance. Static methods such as performFeature and getChannelInfo
     * reach the stored Activity and instance helpers through it.
     */
    private static SDK37Tools instance = null;
    /**
     * Set only by initSDK and never cleared. Login, logout, pay, share, exit and the toasts all
     * read it, so calling them before initSDK hands GameUSDK a null Activity.
     */
    private Activity activity;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SDK37Tools getInstance() {
        if (instance == null) {
            instance = new SDK37Tools();
        }
        return instance;
    }

    /**
     * The optional modules are loaded before SDKInit because the init success callback calls
     * initTP2Sdk, which does nothing while the TP2 field is still null. Any Throwable from SDKInit
     * is printed and swallowed, so a failed setup posts no result from here.
     */
    public void initSDK(Activity context) {
        this.activity = context;
        initClass(context);
        try{
            SDKInit();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void SDKInit() {
        LoggerU.setDebug(false);
        LoggerU.setDebugLevel(5);

        // 添加切换账号结果监听
        GameUSDK.getInstance().setSwitchAccountListener(mGameUSwitchAccountListener);

        // Catches Throwable rather than Exception, so even an Error from this call is only logged
        // and initialisation continues. sShouldShowBindAccountEntry then stays false.
        try {
            GameUSDK.getInstance().setBindAccountListener(mGameUBindAccountListener);
        } catch (Throwable e) {
            YqLog.e(TAG, "setBindAccountListener not supported: " + e.getMessage());
        }

        // init reports through mGameUInitListener. After that the activity callback is registered,
        // and onCreate is forwarded directly with the launch Intent's extras, which are null when
        // the Activity was started without any.
        GameUSDK.getInstance().init(activity, mGameUInitListener);
        YqSDK.getInstance().getActivityCallbackMgr().setActivityCallback(new MyActivityCallback(activity));
        GameUSDK.getInstance().onCreate(activity,activity.getIntent().getExtras());
    }

    /**
     * 37初始化回调,这配置将作为后续支付和登录获取的参数信息；
     **/
    GameUInitListener mGameUInitListener = new GameUInitListener() {

        // Starts the TP2 module if it loaded, then posts result 1 with channel JSON built without
        // a user, so it holds only the app-level keys.
        @Override
        public void initSuccess() { // 初始化回调成功,返回sdk配置信息
            initTP2Sdk();
            String channelInfo = initInfo2JSON(null);
            LoggerU.i("37SDK-获取到：" + channelInfo);
            ReturnData.setResultSuccess(1, "success", channelInfo);
        }

        // Posts result 2 with the library's description and then calls exit(). A failed init
        // therefore ends in GameUSDK's exit flow and, when that succeeds, in the process exiting.
        @Override
        public void initFail(int code, String desc) { // 初始化回调失败
            YqLog.i("37SDK初始化失败，code:" + code + ",msg:" + desc);
            ReturnData.setResultFailed(2, desc);
            exit();
        }
    };

    /**
     * 切换账号监听
     */
    GameUSwitchAccountListener mGameUSwitchAccountListener = new GameUSwitchAccountListener() {
        // Posts the same result 8 as mGameULogoutListener, so the game sees an account switch
        // started inside the SDK exactly like its own logout and then calls login again.
        @Override
        public void logoutSuccess() { //注销成功,继续调用登录接口
            ReturnData.setResultSuccess(8,"success");
        }

        // A failed logout is only logged, and the game receives no result for it.
        @Override
        public void logoutFail(int code, String desc) { //注销失败
            YqLog.e(TAG, "logoutFail,code=" + code + "msg:" + desc);
        }
    };

    /** 绑定账号监听 **/
    GameUBindAccountListener mGameUBindAccountListener =  new GameUBindAccountListener(){
        // Stores the flag in a static field that shouldShowBindAccountEntry reads back.
        @Override
        public void onShouldShowBindAccountEntry(boolean show) {
            YqLog.i(TAG, "onShouldShowBindAccountEntry show=" + show);
            // 控制是否展示绑定入口
            sShouldShowBindAccountEntry = show;
        }
    };

    /**
     * Starts as false and changes only when GameUSDK calls onShouldShowBindAccountEntry. Because
     * it is static, it keeps its value across repeated initSDK calls.
     */
    private static boolean sShouldShowBindAccountEntry = false;

    public static boolean shouldShowBindAccountEntry() {
        return sShouldShowBindAccountEntry;
    }

    GameULoginListener mGameULoginListener = new GameULoginListener() {
        // Posts result 4 with the channel JSON plus the user's token, puid, uid and uname. putOpt
        // leaves out any of these that GameUser returns as null.
        @Override
        public void loginSuccess(GameUser gameUser) { //登录成功,此时返回具体登录信息,包括:token puid
            ReturnData.setResultSuccess(4,"success",initInfo2JSON(gameUser));
        }

        // Posts result 5 with the library's description.
        @Override
        public void loginFail(int code, String desc) { //登录失败
            YqLog.e(TAG, "loginFail,code=" + code + "msg:" + desc);
            ReturnData.setResultFailed(5,desc);
        }
    };

    public void loginCustom(String sdk) {
        login();
    }

    public void login() { //登录接口
        GameUSDK.getInstance().login(activity, mGameULoginListener);
    }

    /**
     * A switch is done as a plain logout. The game gets result 8 from mGameULogoutListener and
     * must start login itself.
     */
    public void switchLogin() { //切换账号接口
        logout();
    }

    GameULogoutListener mGameULogoutListener = new GameULogoutListener() {
        @Override
        public void logoutSuccess() { //注销成功
            // Same result code as the switch-account listener, so the game cannot tell the two
            // logouts apart.
            ReturnData.setResultSuccess(8,"success");
        }

        @Override
        public void logoutFail(int code, String desc) { //注销失败
            YqLog.e(TAG, "logoutFail,code=" + code + "msg:" + desc);
        }
    };

    public void logout() { //注销
        GameUSDK.getInstance().logout(activity, mGameULogoutListener);
    }

    /** 实名认证 **/
    public void queryAntiAddiction() {
        YqLog.i(TAG, "调用了realNameRegister");
        try {
            // Only an exception thrown synchronously by this call is caught here. It is posted as
            // message 29 with status 2, the same status the listener uses for a confirmed adult.
            GameUSDK.getInstance().queryAntiAddiction(activity,mGameURealNameListener);
        } catch (Exception e) {
            ReturnData.setMessageResult(29,2,e.getMessage());
            YqLog.i(TAG, "查询失败：\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 实名回调
     */
    GameURealNameListener mGameURealNameListener = new GameURealNameListener() {
        // Maps authCode to the status of message 29: -1 gives 0, 0 gives 1, 1 gives 2, and any
        // other code also gives 2. For example, authCode 0 posts (29, 1, authMsg) and authCode 7
        // posts (29, 2, authMsg).
        @Override
        public void onResult(int authCode, String authMsg) {
            YqLog.i(TAG, "实名认证查询成功");
            YqLog.i(TAG, " \n authCode:" + authCode + "\n authMsg:" + authMsg);

            //区分放通的四种状态
            if (authCode == -1) {
                YqLog.i(TAG, "未实名认证");
                ReturnData.setMessageResult(29,0,authMsg);
            } else if (authCode == 0) {
                YqLog.i(TAG, "已实名认证，用户未成年");
                ReturnData.setMessageResult(29,1,authMsg);
            } else if (authCode == 1) {
                YqLog.i(TAG, "已实名认证，用户已成年");
                ReturnData.setMessageResult(29,2,authMsg);
            } else {
                //预防未知类型
                YqLog.i(TAG, "查询实名出现了其他情况-按照已实名已成年处理");
                YqLog.i(TAG, "已实名认证，用户已成年");
                ReturnData.setMessageResult(29,2,authMsg);
            }
        }

        @Override
        public void onError(int errorCode, String s) {
            YqLog.i(TAG, "实名认证查询失败-按照已实名已成年处理");
            YqLog.i(TAG, "查询失败：\n" + s);
            YqLog.e(TAG,"onError,code=" + errorCode + ",msg:" + s);

            // 查询失败时按已实名已成年放通
            ReturnData.setMessageResult(29,2,s);
        }
    };

    /**
     * 玩家退出时,调用SDK退出
     *
     */
    public void exit() { //玩家退出时,调用SDK退出
        // The exit listener has only a success method, so nothing is posted to the game unless the
        // exit completes.
        GameUSDK.getInstance().exit(activity, mGameUExitListener);
    }

    /**
     * 玩家退出时,调用SDK退出
     *
     * @param activity 当前Activity
     */
    public void exit(Activity activity) { //玩家退出时,调用SDK退出;
        // Only the argument is passed to GameUSDK. The exit listener still finishes the Activity
        // stored by initSDK.
        GameUSDK.getInstance().exit(activity, mGameUExitListener);
    }

    /**
     * Finishes the stored Activity and then ends the process with System.exit(0). No result is
     * posted to the game, and code after a successful exit never runs.
     */
    GameUExitListener mGameUExitListener = new GameUExitListener() {
        @Override
        public void exitSuccess() { //退出成功
            activity.finish();
            System.exit(0);
        }
    };

    /** 判断功能类型是否支持，true:表示支持; false:表示不支持 **/
    public static boolean isFeatureSupported(int type) {
        // Static pass-through. The type number goes to GameUSDK unchecked.
        return GameUSDK.getInstance().isFeatureSupported(type);
    }

    /** 执行功能类型 **/
    public static void performFeature(final int type) {
        // Checks support before performing the feature. An unsupported type shows a toast on the
        // stored Activity instead of failing. Any exception from the check or the call is printed
        // and swallowed, so the caller gets no result in either case.
        YqLog.i("zh37SDK","开始打开扩展界面-"+type);
        try {
            if (GameUSDK.getInstance().isFeatureSupported(type)) {
                GameUSDK.getInstance().performFeature(type);
            } else {
                ToastUtil.toast(getInstance().activity,"not support perform feature type: "+type);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 寻找注册入口点
     */
    public void openRegister() {
        YqLog.i(TAG, "开始打开扩展界面-隐私协议界面");
        // Goes through performFeature with code 9, so an unsupported code ends in a toast, not an
        // error.
        performFeature(9);
    }

    /**
     * 打开协议
     */
    public void openAgreement() {
        YqLog.i(TAG, "开始打开扩展界面-隐私协议界面");
        // Same path as above with feature code 10.
        performFeature(10);
    }

    /**
     * 展示论坛
     */
    public void showBbs() {
        YqLog.i("开始打开扩展界面-BBS");
        // Same path with feature code 1. This log call passes the message without TAG.
        performFeature(1);
    }

    /**
     * 展示礼包
     */
    public void showGift() {
        YqLog.i(TAG, "开始打开扩展界面-礼包");
        performFeature(2);
    }

    /**
     * 展示用户中心
     */
    public void ShowUserCenter() {
        YqLog.i(TAG, "打开用户中心");
        performFeature(3);
    }

    /**
     * 绑定手机
     */
    public void bindPhone() {
        YqLog.i(TAG, "开始绑定手机号");
        // Unlike the other pages, this passes mGameUGoPageListener and calls performFeature
        // directly, without the support check or a catch. Results come back as 60 or 61, and an
        // exception reaches the caller.
        GameUSDK.getInstance().performFeature(7, mGameUGoPageListener);
    }


    /**
     * 绑定个性账号
     */
    public void bindAccount() {
        YqLog.i(TAG, "开始打开绑定个性账号页面");
        try {
            // Catches Throwable, so even an Error from the call is logged, not thrown. No result
            // is posted either way.
            GameUSDK.getInstance().performFeature(20);
        } catch (Throwable e) {
            YqLog.e(TAG, "bindAccount error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机结果监听
     **/
    GameUGoPageListener mGameUGoPageListener = new GameUGoPageListener() {
        @Override
        public void performSuccess(int code) {
            YqLog.i(TAG, "绑定手机成功:" + code);
            // Posts 60 whatever success code the SDK gives. The code is only logged.
            ReturnData.setResultSuccess(60,"绑定手机号成功");
        }

        @Override
        public void performFail(int code, String msg) {
            YqLog.i(TAG, "绑定手机成功:" + code);
            YqLog.i(TAG, "绑定手机失败 [" + msg + "]");
            // Posts 61 with a fixed message; the SDK's msg is only logged.
            ReturnData.setResultFailed(61,"绑定手机号失败");
        }
    };

    /**
     * 以html5方式打开网页
     */
    public void openLink(String url) {
        YqLog.i(TAG, "打开活动,url是:" + url);
        try {
            // Any exception is printed only. The game gets no result for a failed open.
            GameUSDK.getInstance().openWebView(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds ShareOptions in two steps: the scene from useType, then the content from contentType.
     * Returns null, after only a log line, when contentType is not "text", "img" or "link".
     */
    public ShareOptions shareObject(ShareExtraData data) {

        ShareOptions.Builder builder = new ShareOptions.Builder();
        builder.model(data.getModel());

        // Known useType names map to scenes 1 to 4, and any other value falls back to the numeric
        // scene in the data. For example, "qq" gives scene 3, and "x" with scene 5 gives 5. A null
        // useType throws NullPointerException, as any switch on a null String does.
        switch (data.getUseType()) {
            case "chat":
                builder.scene(1);
                break;
            case "moments":
                builder.scene(2);
                break;
            case "qq":
                builder.scene(3);
                break;
            case "qqZone":
                builder.scene(4);
                break;
            default:
                builder.scene(data.getScene());
                break;
        }

        //如果图片分享
        switch (data.getContentType()) {
            case "text": // 文本分享
                TextShareConfig textShareConfig = new TextShareConfig();
                textShareConfig.setContent(data.getContentString());
                textShareConfig.setDesc(data.getDescString());
                YqLog.i(TAG, "===分享" + textShareConfig.toString());
                builder.type(1, textShareConfig);
                break;
            case "img": // 图片分享
                ImageShareConfig imageShareConfig = new ImageShareConfig();
                imageShareConfig.setImageDesc(data.getImageDesc());
                // A local file path in image takes priority over imageURLString. The file is
                // decoded here, and BitmapFactory.decodeFile returns null when the file is missing
                // or cannot be decoded.
                if (!TextUtils.isEmpty(data.getImage())) {
                    imageShareConfig.setBitmap(BitmapFactory.decodeFile(data.getImage()));
                } else {
                    imageShareConfig.setImageUrl(data.getImageURLString());
                }
                YqLog.i(TAG, "===分享" + imageShareConfig.toString());
                builder.type(2, imageShareConfig);
                break;
            case "link": // 链接分享
                UrlShareConfig urlShareConfig = new UrlShareConfig();
                urlShareConfig.setTitle(data.getTitleString());
                urlShareConfig.setDesc(data.getDescString());
                urlShareConfig.setShareUrl(data.getUrlString());

                // The first non-empty value among thumbnail file, thumbnail URL and image URL is
                // used. When all three are empty, the link is shared with no thumbnail.
                if (!TextUtils.isEmpty(data.getThubmImage())) { //先判断是否有缩略图
                    urlShareConfig.setThumbBmp(BitmapFactory.decodeFile(data.getThubmImage()));
                } else if (!TextUtils.isEmpty(data.getThumbImageURLString())) { //然后判断是否有缩略图url
                    urlShareConfig.setThumbUrl(data.getThumbImageURLString());
                } else if (!TextUtils.isEmpty(data.getImageURLString())) { //上面为空判断imageURLString
                    urlShareConfig.setThumbUrl(data.getImageURLString());
                }

                YqLog.i(TAG, "===分享" + urlShareConfig.toString());
                builder.type(3, urlShareConfig);
                break;
            default:
                YqLog.i(TAG, "===分享contentType类型错误");
                return null;
        }

        return builder.build();
    }

    /**
     * 分享
     */
    public void share(String sdkType) {
        YqLog.i(TAG,"分享:"+sdkType);
        // The argument is parsed as ShareExtraData JSON. When parsing gives null, the method
        // returns with no result posted.
        ShareExtraData data = ReturnData.json2object(sdkType, ShareExtraData.class);
        if(data == null) return;

        ShareOptions shareOptions = shareObject(data);
        // Results come back through mIShareCallback as 23 on success or 24 with the SDK's message.
        GameUSDK.getInstance().getSharePlugin().share(activity, shareOptions, mIShareCallback);
    }


    IShareCallback mIShareCallback = new IShareCallback() {

        @Override
        public void shareSuccess() {
            YqLog.i(TAG, "[shareSuccess]");
            ReturnData.setResultSuccess(23);

        }

        @Override
        public void shareFail(int i, String s) {
            YqLog.i(TAG, "["+i+"] " + s);
            ReturnData.setResultFailed(24,s);
        }
    };

    /**
     * 上报数据
     */
    public void submitExtraData(String sdkType) {
        // The argument is JSON for UserExtraData. If it parses to null, only a debug line is
        // logged and nothing is reported.
        UserExtraData data = ReturnData.json2object(sdkType, UserExtraData.class);

        if (data == null) {
            YqLog.d(UserExtraData.class.getName(), "newInstance object is null");
            return;
        }

        // The common role fields are copied once here. Each case below then adds its own fields
        // and sets a GameUSDK data type.
        GameUGameData gameUserData = createGameUserData(data);

        // Data types 8, 3, 4 and 10 follow one pattern, coins as strings then GameUSDK type 1001,
        // 1002, 1003 or 1004. Type 11 sends purchase details as 1006 and 12 sends ranking as 1007.
        // For example, dataType 4 with totleCoin 500 reports totleCoin "500" under 1003. Unlisted
        // values do nothing.
        switch (data.getDataType()) {

            //创建角色
            case 3:
                try {
                    YqLog.d(TAG, "==TotleCoin==：" + data.getTotleCoin());
                    YqLog.d(TAG, "==ConsumeCoin==：" + data.getConsumeCoin());
                    YqLog.d(TAG, "=========创建角色上报=========");
                    // Coins are turned into strings by concatenation, so a numeric 0 is sent as
                    // "0", not left empty.
                    gameUserData.setTotleCoin(data.getTotleCoin() + "");
                    gameUserData.setConsumeCoin(data.getConsumeCoin() + "");
                    gameUserData.setDataType(1002);//创建角色
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //登录游戏
            case 4:
                try {
                    YqLog.d(TAG, "==TotleCoin==：" + data.getTotleCoin());
                    YqLog.d(TAG, "==ConsumeCoin==：" + data.getConsumeCoin());
                    YqLog.d(TAG, "=========角色登录上报=========");
                    gameUserData.setTotleCoin(data.getTotleCoin() + "");
                    gameUserData.setConsumeCoin(data.getConsumeCoin() + "");
                    gameUserData.setDataType(1003);
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //角色升级
            case 10:
                try {
                    YqLog.d(TAG, "==TotleCoin==：" + data.getTotleCoin());
                    YqLog.d(TAG, "==ConsumeCoin==：" + data.getConsumeCoin());
                    YqLog.d(TAG, "=========角色升级上报=========");
                    gameUserData.setTotleCoin(data.getTotleCoin() + "");
                    gameUserData.setConsumeCoin(data.getConsumeCoin() + "");
                    gameUserData.setDataType(1004);
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //金币消耗上报
            case 11:
                try {
                    YqLog.d(TAG, "==Item_id==：" + data.getConsumeTime());
                    YqLog.d(TAG, "==Item_name==：" + data.getProductId());
                    YqLog.d(TAG, "==Item_total_price==：" + data.getProductPrice());
                    YqLog.d(TAG, "==Item_remain_coin==：" + data.getRemainCoin());
                    YqLog.d(TAG, "==Item_consume_time==：" + data.getConsumeTime());
                    YqLog.d(TAG, "=========游戏币消耗上报=========");
                    // consumeTime goes as a string, while the product and coin fields are passed
                    // as they come from the data.
                    gameUserData.setConsumeTime(data.getConsumeTime() + "");//字符串
                    gameUserData.setProductId(data.getProductId());//商品ID
                    gameUserData.setProductName(data.getProductName());//商品名称
                    gameUserData.setProductPrice(data.getProductPrice());//商品价格
                    gameUserData.setRemainCoin(data.getRemainCoin());//玩家剩余金额
                    gameUserData.setDataType(1006);//金币消耗
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //角色战力变化
            case 12:
                try {
                    YqLog.d(TAG, "==Ranking==：" + data.getRanking());
                    YqLog.d(TAG, "==PowerChangeTime==：" + data.getPowerChangeTime());
                    YqLog.d(TAG, "=========战力变化上报=========");
                    gameUserData.setRanking(data.getRanking());//角色等级排名
                    // Only ranking and the power-change time are added here. Power itself was
                    // already set by createGameUserData when it parsed.
                    gameUserData.setPowerChangeTime(data.getPowerChangeTime() + "");//字符串，角色修改战力时间
                    gameUserData.setDataType(1007);//战力变化
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //选择服务器
            case 8:
                try {
                    YqLog.d(TAG, "==TotleCoin==：" + data.getTotleCoin());
                    YqLog.d(TAG, "==ConsumeCoin==：" + data.getConsumeCoin());
                    YqLog.d(TAG, "=========选择服务器上报=========");
                    gameUserData.setTotleCoin(data.getTotleCoin() + "");
                    gameUserData.setConsumeCoin(data.getConsumeCoin() + "");
                    gameUserData.setDataType(1001);
                    GameUSDK.getInstance().reportData(gameUserData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 112:
                // Ad events go out only when feature 18 is supported. serverId goes through
                // getServerId, so a non-numeric id is sent as 0, and any Throwable from the plugin
                // is printed only.
                if (GameUSDK.getInstance().isFeatureSupported(18)) {
                    try {
                        GameUSDK.getInstance().getAdPlugin().reportAdEvent(getServerId(data.getServerId()),data.getSceneId(),data.getAdBehaviorEvent(),data.getExtData());
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
                break;
            case 101:
                // Sent to the TP2 module, not GameUSDK, so nothing happens when that module did
                // not load. serverId falls back to 0 in the same way.
                onUserLogin(data.getAccountType(),getServerId(data.getServerId()),data.getOpenId(),data.getRoleId());
                break;
            case 31:
                GameUSDK.getInstance().reportScene(data.getEventValue());
                break;
            case 9:
                HashMap map = null;
                try {
                    // extData must be JSON object text. If it is null or fails to parse for any
                    // reason, map stays null and the event is still reported with a null map.
                    map = JsonMapConvert.jsonToMap(new JSONObject(data.getExtData()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // An eventId of 0 stops here without reporting. An eventParentId of 0 is only
                // logged, and the event is still sent.
                if(data.getEventId() == 0) {
                    Log.d(TAG, "submitExtraData: EventId = " + data.getEventId());
                    return;
                }
                if(data.getEventParentId() == 0) {
                    Log.d(TAG, "submitExtraData: EventParentId = " + data.getEventParentId());
                }
                GameUSDK.getInstance().reportEvent(data.getEventParentId(), data.getEventId(), data.getEventName(), map);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 instead of throwing when id is null or not a decimal int. For example, "1001"
     * gives 1001 and "s1" gives 0.
     */
    public int getServerId(String id) {
        int serverId = 0;
        try{
            serverId = Integer.parseInt(id);
        }catch (Throwable e){
            e.printStackTrace();
        }

        return serverId;
    }

    /**
     * Copies the shared role fields into a new GameUGameData and always returns it. A Throwable
     * stops the copy at that point, leaving the later fields unset, and the partly filled object
     * is still returned.
     */
    public static GameUGameData createGameUserData(UserExtraData data) {
        GameUGameData datas = new GameUGameData();
        try {
            YqLog.d("=========数据上报=========");

            //区服id
            datas.setZoneId(data.getServerId() + "");
            //区服名称
            datas.setZoneName(data.getServerName());
            // 角色ID
            datas.setRoleId(data.getRoleId());
            //角色名称
            datas.setRoleName(data.getRoleName());
            //角色所属帮派
            datas.setPartyName(data.getPartyName());
            //角色vip等级
            datas.setVipLevel(data.getVipLevel());
            //玩家拥有的金币数
            datas.setBalance(data.getBalance());

            datas.setRoleType(data.getRoleType());

            datas.setRoleBronLevel(data.getRoleBronLevel());

            // Level and power are parsed in their own try, so bad numbers do not skip the times
            // and extData below. For example, roleLevel "12" with power "abc" sets level 12 and
            // leaves power unset. If roleLevel itself fails, power is not parsed at all.
            try {
                //角色等级
                int roleLevel = Integer.parseInt(data.getRoleLevel());
                datas.setRoleLevel(roleLevel);
                //角色的power
                long power = Long.parseLong(data.getPower());
                datas.setPower(power);
                YqLog.d("==Power==：" + power);
                YqLog.d("==RoleLevel==：" + roleLevel);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            //角色创建时间
            datas.setRoleCTime(data.getRoleCTime() + "");

            //角色等级变化时间
            datas.setRoleLevelMTime(data.getRoleLevelMTime() + "");

            //扩展数据
            datas.setExtData(data.getExtData());

            YqLog.d("==dataType==：" + data.getDataType());
            YqLog.d("==ServerID==：" + data.getServerId());
            YqLog.d("==ServerName==：" + data.getServerName());
            YqLog.d("==RoleID==：" + data.getRoleId());
            YqLog.d("==RoleName==：" + data.getRoleName());
            YqLog.d("==RoleType==：" + data.getRoleType());
            YqLog.d("==RoleBronLevel==：" + data.getRoleBronLevel());
            YqLog.d("==PartyName==：" + data.getPartyName());
            YqLog.d("==Vip==：" + data.getVipLevel());
            YqLog.d("==DeviceOS==：" + data.getDeviceOS());
            YqLog.d("==MoneyNum==：" + data.getBalance());
            YqLog.d("==RoleCreateTime==：" + data.getRoleCTime());
            YqLog.d("==RoleLevelUpTime==：" + data.getRoleLevelMTime());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Every failure path posts result 11: JSON that parses to null, an exception from
     * setGameUOrder, or payFail from GameUSDK. Success arrives later as result 10 from
     * mGameUPayListener.
     */
    public void pay(final String payload) {
        YqLog.i(TAG, "pay");
        try {
            PayExtraData data = ReturnData.json2object(payload, PayExtraData.class);
            if (data == null) {
                ReturnData.setResultFailed(11,"PayExtraData is null");
                YqLog.d(PayExtraData.class.getName(), "newInstance object is null");
                return;
            }
            
            GameUOrder order = setGameUOrder(data);
            // purchaseType 2 marks the order as a subscription only when feature 13 is supported.
            // Otherwise the same order goes through as a normal payment.
            if (data.purchaseType == 2 && GameUSDK.getInstance().isFeatureSupported(13)) {
                order.setSubscription(true);
            }
            GameUSDK.getInstance().pay(activity, order, mGameUPayListener);
        } catch (Exception e) {
            ReturnData.setResultFailed(11,e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Integer.parseInt on roleLevel and serverId throws NumberFormatException for null or
     * non-decimal text before any order is returned; pay catches it. childGameId is taken from
     * GameUSDK, not from the payload.
     */
    public static GameUOrder setGameUOrder(PayExtraData PayExtraData) { //根据前置信息设置37订单信息
        YqLog.d("=========前往37支付=========");
        YqLog.d("==OrderID==：" + PayExtraData.cpOrderId);
        YqLog.d("==ProductId==：" + PayExtraData.productId);
        YqLog.d("==ProductName==：" + PayExtraData.productName);
        YqLog.d("==Price==：" + PayExtraData.realPayMoney);
        YqLog.d("==Ratio==：" + PayExtraData.radio);
        YqLog.d("==GameCoin==：" + PayExtraData.gameCoin);
        YqLog.d("==ServerId==：" + PayExtraData.serverId);
        YqLog.d("==ServerName==：" + PayExtraData.serverName);
        YqLog.d("==getRoleId==：" + PayExtraData.roleId);
        YqLog.d("==getRoleName==：" + PayExtraData.roleName);
        YqLog.d("==OrderTime==：" + PayExtraData.orderTime);
        YqLog.d("==Sign==：" + PayExtraData.sign);
        YqLog.d("=========前往37支付=========");

        GameUOrder order = new GameUOrder();
        order.setRoleType(PayExtraData.roleType);
        order.setRoleLevel(Integer.parseInt(PayExtraData.roleLevel));
        order.setRoleBronLevel(PayExtraData.roleBronLevel);
        order.setRoleLevelMTime(PayExtraData.roleLevelMTime);
        order.setPartyName(PayExtraData.partyName);
        order.setCpOrderId(PayExtraData.cpOrderId);
        order.setProductId(PayExtraData.productId);
        order.setProductName(PayExtraData.productName);
        order.setRealPayMoney(PayExtraData.realPayMoney);
        order.setRadio(PayExtraData.radio);
        order.setGameCoin(PayExtraData.gameCoin);
        order.setServerId(Integer.parseInt(PayExtraData.serverId));
        order.setServerName(PayExtraData.serverName);
        order.setRoleId(PayExtraData.roleId);
        order.setRoleName(PayExtraData.roleName);
        order.setOrderTime(PayExtraData.orderTime);
        order.setSign(PayExtraData.sign);
        order.setChildGameId(GameUSDK.getInstance().getChildGameId());
        order.setExt(PayExtraData.ext);
        return order;
    }

    GameUPayListener mGameUPayListener = new GameUPayListener() {
        @Override
        public void paySuccess() {
            YqLog.i(TAG, "购买成功");
            ReturnData.setResultSuccess(10);
        }

        @Override
        public void payFail(int code, String desc) {
            YqLog.i(TAG, "购买失败-返回给客户端的是：" + desc);
            ReturnData.setResultFailed(11,desc);
        }
    };

    public void manageAllSubscriptions() {
        // Feature 14 gates this call. Without it, only a log line is written and no result is
        // posted.
        if(GameUSDK.getInstance().isFeatureSupported(14)) {
            GameUSDK.getInstance().manageAllSubscriptions(activity);
        } else {
            YqLog.i(TAG, "不⽀持管理所有已订阅的商品");
        }
    }

    /**
     * putOpt leaves out any key whose value is null, so the JSON holds only values that GameUSDK
     * and the user actually returned. With a null user it carries at most the seven app-level
     * keys; with a user it adds token, puid, uid and uname. An exception stops further keys, but
     * the partial object is still returned as text.
     */
    private String initInfo2JSON(GameUser user) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("appID", GameUSDK.getInstance().getAppId());
            json.putOpt("gameId", GameUSDK.getInstance().getChildGameId());
            json.putOpt("pid", GameUSDK.getInstance().getPlatformId());
            json.putOpt("clientId", GameUSDK.getInstance().getClientId());
            json.putOpt("appKey", GameUSDK.getInstance().getAppKey());
            json.putOpt("oaid", GameUSDK.getInstance().getOAID());
            json.putOpt("cynoNoId", GameUSDK.getInstance().getCynoNoId());
            if (user != null) {
                json.putOpt("token", user.getToken());
                json.putOpt("puid", user.getPuid());
                json.putOpt("uid", user.getUid());
                json.putOpt("uname", user.getUname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    public void faq() {
        // Uses the same checked path as the other pages, with feature code 17.
        performFeature(17);
    }

    /**
     * Passes the host's own ClassLoader to GameUSDK and returns whatever GameUSDK gives back.
     * getResources and getAssets below follow the same pattern.
     */
    public ClassLoader getClassLoader(ClassLoader paramClassLoader) {
        return GameUSDK.getInstance().getClassLoader(paramClassLoader);
    }


    public Resources getResources(Resources paramResources) {
        return GameUSDK.getInstance().getResources(paramResources);
    }

    public AssetManager getAssets(AssetManager paramAssetManager) {
        return GameUSDK.getInstance().getAssets(paramAssetManager);
    }

    /**
     * All four are filled only by initClass through reflection and stay null when a module is
     * absent. Every wrapper below checks for null and then does nothing or returns a default.
     */
    private IAdVideoListener mIAdVideoListener = null;
    private IPermissionListener mIPermissionListener = null;
    private ITP2SdkListener itp2SdkListener = null;
    private ICnExtensionFeature m_CnExtensionFeature = null;

    public void validateIntegration() {
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.validateIntegration();
        }
    }


    public void showAd() {
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.showAd();
        }
    }

    public void showAd(String sdkType) {
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.showAd(sdkType);
        }
    }

    public void showV2Ad(String sdkType){
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.showV2Ad(sdkType);
        }
    }

    public void initV2Ad(String sdkType){
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.initV2Ad(sdkType);
        }
    }

    /**
     * Always posts message 71. When the ad module says a video is ready, it posts code 1,
     * "success" and {"available":true}; otherwise code 0 and "failed". Without an ad module,
     * params stays an empty {}.
     */
    public void isVideoAvailable() {
        JSONObject params = new JSONObject();
        int code = 0;
        if (mIAdVideoListener != null) {
            try {
                boolean isVideoAvailable = mIAdVideoListener.isVideoAvailable();
                code = isVideoAvailable ? 1:0;
                params.put("available", isVideoAvailable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ReturnData.setMessageResult(71, code, code ==1 ? "success":"failed", params);
    }

    public void setAdUserId(String sdkType) {
        // An empty or null id is ignored, so the ad module never receives one.
        if(!TextUtils.isEmpty(sdkType) && mIAdVideoListener!=null) {
            mIAdVideoListener.setAdUserId(sdkType);
        }
    }

    public void setDynamicUserId(String sdkType) {
        if(!TextUtils.isEmpty(sdkType) && mIAdVideoListener!=null) {
            mIAdVideoListener.setDynamicUserId(sdkType);
        }
    }

    public void initAd() {
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.initAd();
        }
    }

    public void loadVideo() {
        if(mIAdVideoListener!=null) {
            mIAdVideoListener.loadVideo();
        }
    }

    /**
     * Prefers the extension module, which needs the stored Activity, then the ad module. Returns
     * "" when neither loaded, so callers never get null from the fallback.
     */
    public String getAdPlatform() {
        if(m_CnExtensionFeature!=null) {
            return m_CnExtensionFeature.getAdPlatform(activity);
        }
        if(mIAdVideoListener!=null) {
            return mIAdVideoListener.getAdPlatform();
        }
        return "";
    }

    /**
     * Called from initSuccess. initClass must have run first, or this does nothing.
     */
    private void initTP2Sdk() {
        if(itp2SdkListener!=null) {
            itp2SdkListener.initTP2Sdk();
        }
    }

    private void onUserLogin(int type, int serverId, String openId, String roleId) {
        if(itp2SdkListener!=null) {
            itp2SdkListener.onUserLogin(type, serverId, openId, roleId);
        }
    }

    /**
     * Called by MyActivityCallback just before GameUSDK.onPause. onAppResume below is likewise
     * called before GameUSDK.onResume.
     */
    private void onAppPause() {
        if(itp2SdkListener!=null) {
            itp2SdkListener.onAppPause();
        }
    }

    private void onAppResume() {
        if(itp2SdkListener!=null) {
            itp2SdkListener.onAppResume();
        }
    }

    public void setPersonalizedAd(boolean enabled) {
        if(m_CnExtensionFeature!=null) {
            m_CnExtensionFeature.setPersonalizedAd(enabled);
        }
    }

    /**
     * Returns false when the extension module did not load, the same as a disabled setting.
     */
    public boolean getPersonalizedAd() {
        if(m_CnExtensionFeature!=null) {
            return m_CnExtensionFeature.getPersonalizedAd();
        }
        return false;
    }

    public void openPersonalizedAdSettingsDialog() {
        if(m_CnExtensionFeature!=null) {
            m_CnExtensionFeature.openPersonalizedAdSettingsDialog();
        }
    }

    /**
     * Each module is built by SDKTools.newInstance from a fixed class name and the Activity. It is
     * kept only if it implements the expected interface; a missing class or any Throwable is
     * logged and the field stays null. The four tries are independent, so one missing module never
     * stops the others.
     */
    private void initClass(Activity activity) {
        try { // 让游戏各个厂商特供包去开发实现这个接口就可以不用考虑动态权限列表
            Object obj = SDKTools.newInstance("com.yqgame.v4.support.PermissionTools", activity);
            if (obj instanceof IPermissionListener) {
                mIPermissionListener = (IPermissionListener) obj;
            }
        }catch (Throwable e) {
            e.printStackTrace();
            YqLog.d("缺少获取安装权限模块");
        }

        try {
            Object obj  = SDKTools.newInstance("com.selvinex.mylibrary.AdVideoMgr",activity);
            if(obj instanceof IAdVideoListener){
                mIAdVideoListener = (IAdVideoListener) obj;
            }
        }catch (Throwable e) {
            e.printStackTrace();
            YqLog.d("缺少广告模块");
        }

        try {
            Object obj  = SDKTools.newInstance("com.yqgame.support.TP2SdkTools",activity);
            if(obj instanceof ITP2SdkListener){
                itp2SdkListener = (ITP2SdkListener) obj;
            }
        }catch (Throwable e) {
            e.printStackTrace();
            YqLog.d("缺少腾讯反外挂模块");
        }

        try {
            Object obj  = SDKTools.newInstance("com.yqgame.support.CnExtensionFeature",activity);
            if(obj instanceof ICnExtensionFeature){
                m_CnExtensionFeature = (ICnExtensionFeature) obj;
            }
        }catch (Throwable e) {
            e.printStackTrace();
            YqLog.d("缺少扩展api");
        }
    }

    /**
     * Throws IllegalArgumentException when the permission module did not load.
     * startRequestPermission instead does nothing in that case, so callers of this method must
     * handle the exception.
     */
    public int checkSelfPermission(Context context, String permission) {
        if (mIPermissionListener != null) {
            return mIPermissionListener.checkSelfPermission(context, permission);
        }

        throw new IllegalArgumentException("mIPermissionListener is null");
    }

    public void startRequestPermission(Activity context, String[] permissions, int requestCode) {
        if (mIPermissionListener != null) {
            mIPermissionListener.startRequestPermission(context, permissions, requestCode);
        }
    }

    public static void screenChanged(int width, int height) {
        YqLog.i("----screenChanged");
        // Posts result 113 with an empty message string.
        ReturnData.setResultSuccess(113, "success", "");
    }

    public void openAppStore() {
        // Returns quietly when initSDK never ran.
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"商店跳转失败！",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static String getChannelInfo() {
        // Static shortcut that always builds the JSON without a user, so it never contains token
        // or uid.
        return getInstance().initInfo2JSON(null);
    }

    /**
     * Receives the host Activity's lifecycle events from the YqSDK callback manager and forwards
     * most of them to GameUSDK. attachBaseContext, onWindowFocusChanged and onBackPressed are left
     * empty. onCreate is also empty, because SDKInit forwards it directly.
     */
    private class MyActivityCallback extends ActivityCallbackAdapter {
        private Activity activity;
        public MyActivityCallback(Activity activity){
            this.activity = activity;
        }

        @Override
        public void attachBaseContext(Context context) {
        }

        @Override
        public void onCreate(Bundle bundle) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            LoggerU.i("activity onActivityResult() be called! requestCode:"+requestCode);
            GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onPause() {
            // The TP2 module is told about pause before GameUSDK, and on resume it is told first
            // as well.
            onAppPause();
            GameUSDK.getInstance().onPause();
        }

        @Override
        public void onResume() {
            onAppResume();
            GameUSDK.getInstance().onResume();
        }

        @Override
        public void onNewIntent(Intent intent) {
            GameUSDK.getInstance().onNewIntent(intent);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onStop() {
            GameUSDK.getInstance().onStop();
        }

        @Override
        public void onDestroy() {
            GameUSDK.getInstance().onDestroy();
        }

        @Override
        public void onRestart() {
            GameUSDK.getInstance().onRestart();
        }

        @Override
        public void onStart() {
            GameUSDK.getInstance().onStart();
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
            GameUSDK.getInstance().onConfigurationChanged(configuration);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void startActivity(Intent intent) {
            // GameUSDK sees the Intent before the adapter starts it. The Activity passed is the
            // one captured when this callback was built, not any Activity added later.
            GameUSDK.getInstance().beforeStartActivity(this.activity, intent);
            super.startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode){
            GameUSDK.getInstance().beforeStartActivity(this.activity, intent);
            super.startActivityForResult(intent, requestCode);
        }
    }
}
