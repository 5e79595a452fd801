/*
 * Bridges JavaScript running in the SDK's DWebView to native game-SDK features: toasts, clipboard,
 * account and token sync, payment hand-off, step counting, floating-window state, mini-program
 * launch and ad personalisation. Calls arrive either through sdkCall, which checks a method name
 * against supportMethods and routes it to the matching handler, or directly on the
 * @JavascriptInterface methods. Handlers share the hosting Activity and web view given at
 * construction, and several also touch static state such as FloatViewManager.webviewDialog and
 * WebViewActivity.configReferer. Handlers that must touch UI post to the main thread, and results
 * go back to JavaScript either as return strings or, for steps, through callHandler.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.BindAccountManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.SDKJSResult;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.branefen.baselibs.images.ImageDownLoader;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.EncUtil;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.SDKUtil;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqad.Sqad;
import com.galrotor.component.sqpermissions.SQPermissions;
import com.galrotor.component.steps.OnStepsCallback;
import com.galrotor.component.steps.StepsInfo;
import com.galrotor.component.steps.StepsManager;
import com.galrotor.component.third.wechat.wechat.OnLaunchMiniProgramListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.LaunchRequest;
import com.galrotor.component.third.wechat.wechat.request.launch.LaunchMiniProgram;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * Holds no per-call state beyond the Activity and DWebView it was built with, so one instance
 * serves every bridge call made by that page.
 */
public class JsApi implements IWebUrl {

    public static final String TAG = "JsApi";

    /**
     * May be null or may not be a WebViewActivity; most handlers check with a null test or
     * instanceof before finishing it or reaching its web config.
     */
    private Activity mActivity;
    private DWebView mWebView;

    /**
     * These string values are the exact names JavaScript must pass to sdkCall; each one also has
     * to appear in supportMethods or sdkCall rejects it before dispatch.
     */
    private static final String METHOD_SDKCLOSEBOX = "sdkCloseBox";
    private static final String METHOD_SDKTOAST = "sdkToast";
    private static final String METHOD_SDKSETREFERER = "sdkSetReferer";
    private static final String METHOD_SDKCOPY = "sdkCopy";
    private static final String METHOD_SDKCHANGEACCOUNT = "sdkChangeAccount";
    private static final String METHOD_SDKGETAPPINFO = "sdkGetAppInfo";
    private static final String METHOD_GETDEVICEINFO = "getDeviceInfo";
    private static final String METHOD_SDKGETDEVICEINFO = "sdkGetDeviceInfo";
    private static final String METHOD_SDKGETGAMEINFO = "sdkGetGameInfo";
    private static final String METHOD_SDKGETTOKENINFO = "sdkGetTokeninfo";
    private static final String METHOD_SDKSYNCTOKEN = "sdkSyncToken";
    private static final String METHOD_SDKSYNCADULT = "sdkSyncAdult";
    private static final String METHOD_SDKSYNCACCOUNT = "sdkSyncAccount";
    private static final String METHOD_SDKGETSCREEN = "sdkGetScreen";
    private static final String METHOD_SDKOPENAPP = "sdkOpenApp";
    private static final String METHOD_SDKCLEARWEB = "sdkClearWeb";
    private static final String METHOD_SDKRELOAD = "sdkReload";
    private static final String METHOD_SDKLOGSETTING = "sdkLogSetting";
    private static final String METHOD_SDKSAVEIMAGE = "sdkSaveImage";
    private static final String METHOD_SDKGETACTIVITYINFO = "sdkGetActivityInfo";
    private static final String METHOD_SDKGETINITCONFIG = "sdkGetInitConfig";
    private static final String METHOD_SDKAPPPAY = "sdkAppPay";
    private static final String METHOD_SDKPAYMENTTYPE = "sdkPaymentType";
    private static final String METHOD_SDKGETSTEPS = "sdkGetSteps";
    private static final String METHOD_SDKCANCELLOGIN = "sdkCancelLogin";
    private static final String METHOD_SDKGETCANCELDATA = "sdkGetCancelData";
    private static final String METHOD_SDKSETTITLE = "sdkSetTitle";
    private static final String METHOD_SDKSETPORTRAIT = "sdkSetPortrait";
    private static final String METHOD_SDKSHOWNAV = "sdkShowNav";

    /**
     * Base64 text that sdkOpenWechatMiniProgram decodes into key and IV bytes on every call before
     * handing them to EncUtil.dec.
     */
    private static final String KEY = "MDV5UGN4WEN1TEdWX2IzUjlTZlFzYWptZUY5MzlsZHM=";
    private static final String IV = "Q1ZtbE5xWFRTbzFTNHR4Mg==";

    /**
     * Whitelist checked by supportMethod with a case-sensitive match. sdkMinBox,
     * sdkUpdateFloatRedPoint, sdkSyncBindPhone, sdkShare, sdkOpenWechatMiniProgram and
     * sdkGetPersonalizedAdvertisingState are absent, so sdkCall answers "no such method" for them
     * and they are reachable only as direct bridge calls.
     */
    public String[] supportMethods = {METHOD_SDKCLOSEBOX, METHOD_SDKTOAST, METHOD_SDKSETREFERER, METHOD_SDKCOPY, METHOD_SDKCHANGEACCOUNT, METHOD_SDKGETAPPINFO,
                                      METHOD_GETDEVICEINFO, METHOD_SDKGETDEVICEINFO, METHOD_SDKGETGAMEINFO, METHOD_SDKGETTOKENINFO, METHOD_SDKSYNCTOKEN, METHOD_SDKSYNCADULT,
                                      METHOD_SDKSYNCACCOUNT, METHOD_SDKGETSCREEN, METHOD_SDKOPENAPP, METHOD_SDKCLEARWEB, METHOD_SDKRELOAD, METHOD_SDKLOGSETTING,
                                      METHOD_SDKSAVEIMAGE, METHOD_SDKGETACTIVITYINFO, METHOD_SDKGETINITCONFIG, METHOD_SDKAPPPAY, METHOD_SDKPAYMENTTYPE, METHOD_SDKGETSTEPS,
                                      METHOD_SDKCANCELLOGIN, METHOD_SDKGETCANCELDATA, METHOD_SDKSETTITLE, METHOD_SDKSETPORTRAIT, METHOD_SDKSHOWNAV};

    /**
     * Both references are kept for the life of this object; nothing here clears them, so handlers
     * that finish the Activity leave the fields pointing at it.
     */
    public JsApi(Activity activity, DWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    /**
     * Generic entry point: validates the name, then runs the first branch whose constant matches.
     * Handlers that return a value have it passed straight back; void handlers fall through to the
     * final return, so JavaScript receives "" for them.
     */
    public String sdkCall(String methodName, JSONObject paramJsonObj) {
        String result = "";
        // The whitelist runs before the branch chain, so a name that is not listed never reaches
        // any handler, even if a public method of that name exists.
        if(!supportMethod(methodName)){
            SDKJSResult jsResult = new SDKJSResult<>();
            return jsResult.getNoSuchMethodResult(methodName).toString();
        }
        // equalsIgnoreCase here adds no leniency because supportMethod has already required an
        // exact match; "SDKTOAST", for example, is rejected before reaching this branch.
        if (METHOD_SDKCLOSEBOX.equalsIgnoreCase(methodName)) {
            sdkCloseBox(paramJsonObj);
        } else if (METHOD_SDKTOAST.equalsIgnoreCase(methodName)) {
            sdkToast(paramJsonObj);
        } else if (METHOD_SDKSETREFERER.equalsIgnoreCase(methodName)) {
            sdkSetReferer(paramJsonObj);
        } else if (METHOD_SDKCOPY.equalsIgnoreCase(methodName)) {
            sdkCopy(paramJsonObj);
        } else if (METHOD_SDKCHANGEACCOUNT.equalsIgnoreCase(methodName)) {
            sdkChangeAccount(paramJsonObj);
        } else if (METHOD_SDKGETAPPINFO.equalsIgnoreCase(methodName)) {
            return sdkGetAppInfo(paramJsonObj);
        } else if (METHOD_GETDEVICEINFO.equalsIgnoreCase(methodName)) {
            return getDeviceInfo(paramJsonObj);
        } else if (METHOD_SDKGETDEVICEINFO.equalsIgnoreCase(methodName)) {
            return sdkGetDeviceInfo(paramJsonObj);
        } else if (METHOD_SDKGETGAMEINFO.equalsIgnoreCase(methodName)) {
            return sdkGetGameInfo(paramJsonObj);
        } else if (METHOD_SDKGETTOKENINFO.equalsIgnoreCase(methodName)) {
            return sdkGetTokeninfo(paramJsonObj);
        } else if (METHOD_SDKSYNCTOKEN.equalsIgnoreCase(methodName)) {
            sdkSyncToken(paramJsonObj);
        } else if (METHOD_SDKSYNCADULT.equalsIgnoreCase(methodName)) {
            sdkSyncAdult(paramJsonObj);
        } else if (METHOD_SDKSYNCACCOUNT.equalsIgnoreCase(methodName)) {
            sdkSyncAccount(paramJsonObj);
        } else if (METHOD_SDKGETSCREEN.equalsIgnoreCase(methodName)) {
            sdkGetScreen(paramJsonObj);
        } else if (METHOD_SDKOPENAPP.equalsIgnoreCase(methodName)) {
            sdkOpenApp(paramJsonObj);
        } else if (METHOD_SDKCLEARWEB.equalsIgnoreCase(methodName)) {
            sdkClearWeb(paramJsonObj);
        } else if (METHOD_SDKRELOAD.equalsIgnoreCase(methodName)) {
            sdkReload(paramJsonObj);
        } else if (METHOD_SDKLOGSETTING.equalsIgnoreCase(methodName)) {
            sdkLogSetting(paramJsonObj);
        } else if (METHOD_SDKSAVEIMAGE.equalsIgnoreCase(methodName)) {
            return sdkSaveImage(paramJsonObj);
        } else if (METHOD_SDKGETACTIVITYINFO.equalsIgnoreCase(methodName)) {
            return sdkGetActivityInfo(paramJsonObj);
        }else if (METHOD_SDKGETINITCONFIG.equalsIgnoreCase(methodName)){
            return sdkGetInitConfig(paramJsonObj);
        }else if (METHOD_SDKAPPPAY.equalsIgnoreCase(methodName)) {
            // sdkAppPay's own return value is discarded here, so JavaScript gets the "" from the
            // end of this method.
            sdkAppPay(paramJsonObj);
        } else if (METHOD_SDKPAYMENTTYPE.equalsIgnoreCase(methodName)) {
            // The boolean becomes the text "true" or "false", so JavaScript must compare strings
            // rather than booleans.
            return String.valueOf(sdkPaymentType(paramJsonObj));
        } else if (METHOD_SDKGETSTEPS.equalsIgnoreCase(methodName)) {
            sdkGetSteps(paramJsonObj);
        } else if (METHOD_SDKCANCELLOGIN.equalsIgnoreCase(methodName)) {
            // sdkCancelLogin returns null when the login model is not 1 or 2, and that null is
            // passed back unchanged instead of "".
            return sdkCancelLogin(paramJsonObj);
        } else if (METHOD_SDKGETCANCELDATA.equalsIgnoreCase(methodName)) {
            return sdkGetCancelData(paramJsonObj);
        } else if (METHOD_SDKSETTITLE.equalsIgnoreCase(methodName)) {
            sdkSetTitle(paramJsonObj);
        } else if (METHOD_SDKSETPORTRAIT.equalsIgnoreCase(methodName)) {
            sdkSetPortrait(paramJsonObj);
        }  else if (METHOD_SDKSHOWNAV.equalsIgnoreCase(methodName)) {
            sdkShowNav(paramJsonObj);
        }
        return result;
    }

    /**
     * Linear scan over supportMethods; a null name matches nothing because equals(null) is false,
     * so null ends in the no-such-method result.
     */
    private boolean supportMethod(String methodName){
        boolean isSupportMethod = false;
        for(String _methodName:supportMethods){
            if(_methodName.equals(methodName)){
                isSupportMethod = true;
                break;
            }
        }

        return isSupportMethod;
    }

    /**
     * Performs two independent closes: it finishes the hosting WebViewActivity unless its config
     * forces real-name verification, and it also dismisses the floating-window web dialog if one
     * is showing. Both run on the calling thread.
     */
    @JavascriptInterface
    public void sdkCloseBox(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkCloseBox");
        // Do close web view here
        if (null != mActivity) {
            if (mActivity instanceof WebViewActivity) {
                // While isForce is set the page cannot be closed; the user only sees a toast.
                // sdkSyncAdult is the only code here that clears this flag.
                if (((WebViewActivity) mActivity).getWebConfig().isForce) {
                    CommonUtils.showToast(mActivity, "请先完成实名认证。");
                } else {
                    // The pay-cancel quality event is reported before finish so that closing a
                    // payment page counts as a cancellation.
                    if (((WebViewActivity) mActivity).getWebConfig().isForPay) {
                        AppQualityManager.report(AppQualityEvent.PAY_CANCELED);
                    }
                    mActivity.finish();
                }
            }
        }

        // pop() followed by nulling the static field discards the dialog entirely, unlike
        // sdkMinBox, which only hides it and keeps the reference for reuse.
        if (null != FloatViewManager.webviewDialog && FloatViewManager.webviewDialog.isShowing()) {
            FloatViewManager.webviewDialog.pop();
            FloatViewManager.webviewDialog =null;

            try {
                if(FloatViewManager.getInstance().getFloatView() != null){
                    // Index 3 is the red-point slot these dialog-close paths always clear,
                    // matching the default index in sdkUpdateFloatRedPoint.
                    FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(false,3);//关闭浮窗webview时设置menu 消除红点
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the "msg" text as a toast; an absent or empty msg shows nothing, and a null argument
     * raises an exception that is caught and only printed.
     */
    @JavascriptInterface
    public void sdkToast(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkToast");
        try {
            final String toastInfo = jsonObject.optString("msg");
            if (!TextUtils.isEmpty(toastInfo)) {
                // Bridge calls arrive on a WebView background thread, so the toast is posted to
                // the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast(mActivity, toastInfo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a static field on WebViewActivity, so the value is shared by every WebViewActivity
     * instance. An empty referer is ignored, which means JavaScript cannot clear a value once it
     * has been set.
     */
    @JavascriptInterface
    public void sdkSetReferer(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkSetReferer");
        try {
            String referer = jsonObject.optString("referer");
            if (!TextUtils.isEmpty(referer)) {
                WebViewActivity.configReferer = referer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the trimmed "msg" text to the system clipboard and confirms with a toast; "clipboard"
     * is the Context.CLIPBOARD_SERVICE name.
     */
    @JavascriptInterface
    public void sdkCopy(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkCopy");
        try {
            String copyInfo = jsonObject.optString("msg");
            if (null != mActivity && !TextUtils.isEmpty(copyInfo)) {
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService("clipboard");
                if (null != cmb) {
                    cmb.setText(copyInfo.trim());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(mActivity, "已复制到剪贴板。");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the account out through a fresh SQGamesSDKImpl using the callback registered under id
     * 6, then closes this page. The work is posted to the SDK's global context, which is cast to
     * Activity.
     */
    @JavascriptInterface
    public void sdkChangeAccount(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkChangeAccount");
        try {
            ((Activity) SDKAppManager.getInstance().getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
                    SQGamesSDKImpl gameSDK = new SQGamesSDKImpl();
                    gameSDK.sdkLogout((Activity) SDKAppManager.getInstance().getContext(), callback);// Logout account operation
                    if(mActivity != null){
                        mActivity.finish(); // Finish WebViewActivity
                    }
                }
            });
        } catch (Exception e) {
            // If that cast or the posting throws, this page is still finished, so JavaScript sees
            // it close even though no logout ran.
            e.printStackTrace();
            if(mActivity != null){
                mActivity.finish(); // Finish WebViewActivity
            }
        }
    }

    /**
     * Builds an HttpRequestEntity from an empty Bundle with the flag true and returns its string
     * form; on any exception the result stays "".
     */
    @JavascriptInterface
    public String sdkGetAppInfo(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkGetAppInfo");
        String appInfo = "";
        try {
            Bundle bundle = new Bundle();
            HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle, true);
            appInfo = httpRequestEntity.toString();
            Logger.i("sdkGetAppInfo => " + appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + appInfo;
    }

    /**
     * Same body as sdkGetDeviceInfo; both names are whitelisted so either can be called from the
     * page.
     */
    @JavascriptInterface
    public String getDeviceInfo(JSONObject jsonObject) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceInfoByBase64 = deviceInfo.getDeviceInfo();
        Logger.d(TAG, "----js call native function:getDeviceInfo:\n" + deviceInfoByBase64);
        return deviceInfoByBase64;
    }

    @JavascriptInterface
    public String sdkGetDeviceInfo(JSONObject jsonObject) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceInfoByBase64 = deviceInfo.getDeviceInfo();
        Logger.d(TAG, "----js call native function:getDeviceInfo:\n" + deviceInfoByBase64);
        return deviceInfoByBase64;
    }

    /**
     * Returns the current server and role identifiers held by DataReportManager as a JSON string.
     * Android's JSONObject.put drops a key whose value is null, so fields that have not been
     * reported yet are simply missing from the result.
     */
    @JavascriptInterface
    public String sdkGetGameInfo(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkGetGameInfo()");
        JSONObject gameInfoJson = new JSONObject();
        try {
            String serverId = DataReportManager.getInstance().getServerId();
            gameInfoJson.put("serverId", serverId);
            String serverName = DataReportManager.getInstance().getServerName();
            gameInfoJson.put("serverName", serverName);
            String roleId = DataReportManager.getInstance().getRoleId();
            gameInfoJson.put("roleId", roleId);
            String roleName = DataReportManager.getInstance().getRoleName();
            gameInfoJson.put("roleName", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String gameInfo = gameInfoJson.toString();
        Logger.i(TAG, "----js call native function:sdkGetGameInfo:" + gameInfo);
        return gameInfo;
    }

    /**
     * Reads the same preference keys that sdkSyncToken and sdkSyncAccount write ("app_pst" for the
     * token, "login_account" for the account), so the page can read back what it stored. Returns
     * "" when there is no Activity to read preferences from.
     */
    @JavascriptInterface
    public String sdkGetTokeninfo(JSONObject jsonObject) {
        Logger.d(TAG, "----js call native function:sdkGetTokeninfo:\n");
        if (null == mActivity) {
            return "";
        }
        String loginAccount = ApplicationPrefUtils.getString(mActivity, "login_account", "");
        String token = ApplicationPrefUtils.getString(mActivity, "app_pst", "");
        String gameId = UserInformation.getInstance().getAppid();

        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("user_token", token);
            jsonObject2.put("login_account", loginAccount);
            // The version string is a fixed literal, not read from the package.
            jsonObject2.put("version_name", "4.9.22");
            jsonObject2.put("game_id", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject2.toString();
    }

    /**
     * Unlike sdkSyncAccount, this stores both values unconditionally. optString yields "" for a
     * missing key, so a call without "token" overwrites the saved token with an empty string.
     */
    @JavascriptInterface
    public void sdkSyncToken(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkSyncToken");
            String newToken = jsonObject.optString("token");
            String xncd = jsonObject.optString("xncd");
            ApplicationPrefUtils.setString(mActivity, "app_pst", newToken);
            ApplicationPrefUtils.setString(mActivity, "xncd", xncd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the text "0" means not adult; any other non-empty value, such as "1" or "false", sets
     * adult to true. An empty or missing value changes nothing.
     */
    @JavascriptInterface
    public void sdkSyncAdult(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkSyncAdult:" + jsonObject.toString());
            String adult = jsonObject.optString("adult");
            if(!TextUtils.isEmpty(adult)) {
                boolean isAdult = "0".equals(adult) ? false : true;
                UserInformation.getInstance().getmUser().setAdult(isAdult);
                Logger.i("isAdult:" + isAdult + ",isGoPay:" + PayManager.getInstance().isGoPay);
                // An adult result clears isForce so that sdkCloseBox will now let the page close;
                // a non-adult result never sets the flag back.
                if(isAdult){
                    if(mActivity instanceof WebViewActivity){
                        ((WebViewActivity) mActivity).getWebConfig().isForce = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the token only when non-empty. When an account is given, the previous login account is
     * read before being overwritten so that BindAccountManager receives the old and new names in
     * that order. The account is also added to the saved list and the floating view is refreshed.
     */
    @JavascriptInterface
    public void sdkSyncAccount(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkSyncAccount");
            String newToken = jsonObject.optString("token");
            final String account = jsonObject.optString("account");
            final String pwd = jsonObject.optString("pwd");
            if(!TextUtils.isEmpty(newToken)){
                ApplicationPrefUtils.setString(mActivity, "app_pst", newToken);
            }
            if (!TextUtils.isEmpty(account)) {
                String oriLoginAccount = ApplicationPrefUtils.getString(mActivity, "login_account", "");
                ApplicationPrefUtils.setString(mActivity, "login_account", account);
                ApplicationPrefUtils.setString(mActivity, "SHOW_ACCOUNT", account);
                AccountManager.getInstance().addAccount(mActivity, new Account(account,pwd));
                FloatViewManager.getInstance().notifyUpdate();
                BindAccountManager.getInstance().updateAccountBound(mActivity, oriLoginAccount, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an AccountImageDialog for the given credentials only when both account and pwd are
     * non-empty. The dialog is shown first, then filled with the account info and tips state 1.
     */
    @JavascriptInterface
    public void sdkGetScreen(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkGetScreen");
            String account = jsonObject.optString("account");
            String pwd = jsonObject.optString("pwd");
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                final AccountImageDialog imageDialog = new AccountImageDialog(SDKAppManager.getInstance().getContext());
                imageDialog.showDialog();
                imageDialog.setAccountInfo(account, pwd);
                imageDialog.setTipsState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the "app" value straight to SDKUtil.openApp; an absent key sends "".
     */
    @JavascriptInterface
    public void sdkOpenApp(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkOpenApp:" + jsonObject.toString());
            String appPackageName = jsonObject.optString("app");
            Logger.i("sdkOpenApp :" + appPackageName);
            SDKUtil.openApp(SDKAppManager.getInstance().getContext(), appPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the WebView cache including disk files (the true argument). A null argument returns
     * early even though its contents are never used.
     */
    @JavascriptInterface
    public void sdkClearWeb(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkClearWeb:" + jsonObject.toString());
            if(null != mWebView){
                Logger.i("start clear web cache!");
                mWebView.clearCache(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopLoading runs before reload so that any load still in progress does not race the fresh
     * one.
     */
    @JavascriptInterface
    public void sdkReload(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkReload:" + jsonObject.toString());
            if(null != mWebView){
                Logger.i("start sdkReload web !");
                mWebView.stopLoading();
                mWebView.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt returns 0 for missing keys, so {} turns debug logging off and sets level 0; only open
     * == 1 enables it.
     */
    @JavascriptInterface
    public void sdkLogSetting(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        Logger.i("----js call native function:sdkLogSetting:" + jsonObject.toString());
        try {
            int openOption = jsonObject.optInt("open");
            int levelOption = jsonObject.optInt("level");
            Logger.i("sdkLogSetting =>  openOption:" + openOption + ",levelOption:" + levelOption);
            Logger.setDebug(openOption == 1);
            Logger.setDebugLevel(levelOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous download of "url" and returns "" at once, so the caller learns
     * nothing about success; the listener only logs the saved path. A null argument throws inside
     * the try and also yields "".
     */
    @JavascriptInterface
    public String sdkSaveImage(JSONObject jsonObject) {
        String result = "";
        try {
            Logger.i(TAG, "----js call native function:sdkSaveImage:" + jsonObject.toString());
            final String imgUrl = jsonObject.optString("url");
            ImageDownLoader loader = ImageDownLoader.getInstance(SDKAppManager.getInstance().getContext());
            loader.downloadImage(imgUrl, new ImageDownLoader.OnImageLoaderListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String filePath) {
                    Logger.d("sdkSaveImage() url:" + imgUrl + ", download success! filePath:" + filePath);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the two float-config QR-code image URLs under img_fuli and img_share. If the float
     * config is unavailable the exception is caught and "" is returned.
     */
    @JavascriptInterface
    public String sdkGetActivityInfo(JSONObject jsonObject) {
        if (null == jsonObject) {
            return "";
        }
        String activityInfo = "";
        try {
            Logger.i(TAG, "----js call native function:sdkGetActivityInfo:" + jsonObject.toString());
            JSONObject activityInfoJsonObj = new JSONObject();
            activityInfoJsonObj.put("img_fuli", InitConfigManager.getInstance().getFloatConfig().getFloatWalfaresQRcodeUrl());
            activityInfoJsonObj.put("img_share", InitConfigManager.getInstance().getFloatConfig().getFloatShareQrcodeUrl());

            activityInfo = activityInfoJsonObj.toString();
            Logger.i("sdkGetActivityInfo:" + activityInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityInfo;
    }

    /**
     * Passes the init config string through unchanged; the argument must be non-null even though
     * its contents are not read.
     */
    @JavascriptInterface
    public String sdkGetInitConfig(JSONObject jsonObject){
        if (null == jsonObject) {
            return "";
        }
        Logger.i(TAG, "----js call native function:sdkGetInitConfig:" + jsonObject.toString());
        String initConfigInfo = InitConfigManager.getInstance().getInitConfig();
        Logger.i("sdkGetInitConfig: " + initConfigInfo);
        return initConfigInfo;
    }

    /**
     * Always returns "" and performs no payment; the only difference between its two paths is the
     * logged message.
     */
    @JavascriptInterface
    public String sdkAppPay(JSONObject jsonObject) {
        if (null == jsonObject) {
            Logger.e(TAG, "----js call native function:sdkAppPay,ERROR! json is NULL!");
            return "";
        }
        Logger.e(TAG, "----js call native function:sdkAppPay, DON't support app pay now!");
        return "";
    }

    /**
     * Hands the whole JSON object to PayManager, then closes this page when it is a
     * WebViewActivity, so the payment continues outside the web view. Returns true whenever the
     * argument was non-null.
     */
    @JavascriptInterface
    public boolean sdkPaymentType(JSONObject jsonObject) {
        if (null == jsonObject) {
            Logger.e(TAG, "----js call native function:sdkPaymentType,ERROR! json is NULL!");
            return false;
        }
        Logger.i(TAG, "----js call native function:sdkPaymentType:" + jsonObject.toString());

        PayManager.getInstance().payWithSDK(jsonObject);
        // Close current WebViewActivity
        if(mActivity != null && mActivity instanceof WebViewActivity){
            mActivity.finish();
        }

        return true;
    }

    /**
     * Asks for the device step count and delivers the result asynchronously through obtainSteps
     * rather than as a return value. optBoolean yields false for a missing "showToast", so the
     * initial true only survives if reading the key throws.
     */
    @JavascriptInterface
    public void sdkGetSteps(JSONObject jsonObject) {
        if (null == jsonObject) {
            Logger.e(TAG, "----js call native function:sdkGetSteps,ERROR! json is NULL!");
            return;
        }
        Logger.i(TAG, "----js call native function:sdkGetSteps:" + jsonObject);
        boolean showToast = true;
        try {
            showToast = jsonObject.optBoolean("showToast");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mActivity != null) {
            // From Android 10 (API 29) step data needs the ACTIVITY_RECOGNITION runtime
            // permission; older versions go straight to reading steps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (SQPermissions.hasPermission(mActivity, "android.permission.ACTIVITY_RECOGNITION")) {
                    // 用户之前已授权，直接获取步数
                    obtainSteps(showToast);
                } else {
                    // 申请权限并获取步数
                    final boolean finalShowToast = showToast;
                    SQPermissions.requestPhysicalActivityPermission(
                            mActivity,
                            0,
                            new OnPermissionRequestListener() {
                                @Override
                                public void onPermissionRequestResult(PermissionResult permissionResult) {
                                    // Steps are requested whatever the permission outcome;
                                    // StepsInfo.hasPermission then reports whether access was
                                    // actually granted.
                                    obtainSteps(finalShowToast);
                                }
                            });
                }
            } else {
                obtainSteps(showToast);
            }
        }
    }

    /**
     * Shows a toast for an unsupported device or a missing permission when asked to, then always
     * pushes a JSON result to the page's "sdkGetStepsCallback" handler. For example, an
     * unsupported device sends isSupported false along with whatever steps value StepsInfo
     * carries.
     */
    private void obtainSteps(final boolean showToast) {
        StepsManager.getInstance().obtainSteps(mActivity, new OnStepsCallback() {
            @Override
            public void onSteps(StepsInfo stepsInfo) {
                if (showToast) {
                    if (!stepsInfo.isSupported) {
                        CommonUtils.showToast(mActivity, "当前设备不支持。");
                    } else if (!stepsInfo.hasPermission) {
                        CommonUtils.showToast(mActivity, "请前往手机-设置中开启运动与健康权限。");
                    }
                }

                try {
                    JSONObject data = new JSONObject();
                    data.put("isSupported", stepsInfo.isSupported);
                    data.put("hasPermission", stepsInfo.hasPermission);
                    data.put("steps", stepsInfo.steps);
                    data.put("startupTime", stepsInfo.startupTime);
                    mWebView.callHandler("sdkGetStepsCallback", new Object[]{data.toString()});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String sdkCancelLogin(JSONObject params) {
        Logger.i(TAG, "----js call native function:sdkCancelLogin:" + params);

        // Login models 1 and 2 are the ones treated as Wechat logins; for those the account is
        // cancelled and the page closed. Any other model returns null with no action.
        int loginModel = AccountManager.getInstance().getLoginModel();
        boolean isWechatModel = (loginModel == 1 || loginModel == 2);

        if (isWechatModel) {
            AccountManager.getInstance().cancelAccount(mActivity);
            mActivity.finish();

            return "";
        }
        return null;
    }

    /**
     * Returns AccountManager's check data unchanged; the argument is only logged.
     */
    @JavascriptInterface
    public String sdkGetCancelData(JSONObject params) {
        Logger.i(TAG, "----js call native function:sdkGetCancelData:" + params);

        return AccountManager.getInstance().getWechatAccountCancelCheckData();
    }

    /**
     * Hides the floating web dialog on the main thread without nulling it, so the same dialog
     * instance stays available to be shown again. It also clears red-point slot 3.
     */
    @JavascriptInterface
    public void sdkMinBox(JSONObject jsonObject) {
        try {
            Logger.i(TAG, "----js call native function:sdkMinBox:" + jsonObject.toString());
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != FloatViewManager.webviewDialog) {
                        FloatViewManager.webviewDialog.hide();
                        // after call webview hide(), then set float webview redpoint
                        try {
                            if(FloatViewManager.getInstance().getFloatView() != null){
                                FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(false,3);//关闭浮窗webview时设置menu 消除红点
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults are false and index 3, so {} hides the red point in slot 3. The update is posted to
     * the main looper because the bridge thread must not touch views.
     */
    @JavascriptInterface
    public void sdkUpdateFloatRedPoint(JSONObject jsonObject) {
        try {
            Logger.i(TAG, "----js call native function:sdkUpdateFloatRedPoint:" + jsonObject.toString());
            final Boolean isShowRedPoint = jsonObject.optBoolean("isShowRedPoint",false);
            final int index = jsonObject.optInt("redPointIndex", 3);

            Logger.i("sdkUpdateFloatRedPoint() , isShowRedPoint:"+isShowRedPoint+",index:"+index);
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(FloatViewManager.getInstance().getFloatView() != null){
                            FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(isShowRedPoint,index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the outcome of phone binding to the callback registered under id 7: code 1 calls
     * onSuccess with an empty Bundle, and any other code, including a missing one (0), calls
     * onFailure with msg. Nothing happens if no callback is registered.
     */
    @JavascriptInterface
    public void sdkSyncBindPhone(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        try {
            Logger.i(TAG, "----js call native function:sdkSyncBindPhone:" + jsonObject.toString());
            BaseGameSDKCallback bindPhoneCallback = CallbackManager.getInstance().getCallback(7);
            if(null == bindPhoneCallback){
                Logger.e("BIND_PHONE callback is not set!");
                return;
            }
            int code = jsonObject.optInt("code",0);
            String msg = jsonObject.optString("msg");

            if(code == 1){
                bindPhoneCallback.onSuccess(code, new Bundle());
            }else{
                bindPhoneCallback.onFailure(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the raw JSON text to the registered share callback along with the Activity. Returns
     * "" on every non-null input, including when the callback is missing and the resulting
     * exception is caught.
     */
    @JavascriptInterface
    public String sdkShare(JSONObject jsonObject){
        String result = "";
        if (null == jsonObject) {
            return "share json config is null! ";
        }
        try {
            Logger.i("----js call native 37SDK function:sdkShare:" + jsonObject.toString());

            ShareManager.getInstance().getShareCallback().onShare(mActivity, jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Update WebView title
    @JavascriptInterface
    public void sdkSetTitle(JSONObject jsonObject){
        // Passes "title" through; a missing key sets the title to "". Hosts other than
        // WebViewActivity ignore the call.
        try {
            Logger.i(TAG, "----js call native function:sdkSetTitle()" + jsonObject.toString());
            if(mActivity instanceof WebViewActivity){
                ((WebViewActivity) mActivity).updateTitle(jsonObject.optString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update WebView screen orientation
    @JavascriptInterface
    public void sdkSetPortrait(JSONObject jsonObject){
        // A missing "portrait" key defaults to 1; the value is handed to updateScreenOrientation
        // as is.
        try {
            Logger.i(TAG, "----js call native function:sdkSetPortrait()" + jsonObject.toString());
            if(mActivity instanceof WebViewActivity){
                ((WebViewActivity) mActivity).updateScreenOrientation(jsonObject.optInt("portrait", 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update WebView navigation state
    @JavascriptInterface
    public void sdkShowNav(JSONObject jsonObject){
        // Navigation is shown only when "show" is exactly 1; a missing key defaults to 0, which
        // hides it.
        try {
            Logger.i(TAG, "----js call native function:sdkShowNav()" + jsonObject.toString());
            if(mActivity instanceof WebViewActivity){
                ((WebViewActivity) mActivity).updateWebNavState(jsonObject.optInt("show", 0) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "data" holds an encrypted JSON payload that is decrypted with the class key and IV and then
     * parsed for mini-program launch fields. When the app id or user name is missing, the redirect
     * URL, if present, is opened in the SDK web view instead.
     */
    @JavascriptInterface
    public void sdkOpenWechatMiniProgram(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkOpenWechatMiniProgram()" + jsonObject);
        if (null == jsonObject) {
            return;
        }

        String dataString = jsonObject.optString("data");

        if (TextUtils.isEmpty(dataString)) {
            Logger.e(TAG, "data is null or empty.");
            return;
        }

        byte[] key = Base64.decode(KEY, Base64.DEFAULT);
        byte[] iv = Base64.decode(IV, Base64.DEFAULT);

        // An empty decrypted result is treated below as invalid input, so decryption failure and
        // an empty payload end the same way.
        String targetJsonString = EncUtil.dec(key, iv, dataString);

        if (TextUtils.isEmpty(targetJsonString)) {
            Logger.e(TAG, "data is invalid.");
            return;
        }

        try {
            JSONObject targetJson = new JSONObject(targetJsonString);
            String wxAppId = targetJson.optString("wxAppId");
            String wxUserName = targetJson.optString("wxUserName");
            String wxPath = targetJson.optString("wxPath");
            String wxRedirectUrl = targetJson.optString("wxRedirectUrl");
            String wxEnvVersion = targetJson.optString("wxEnvVersion");

            // Both wxAppId and wxUserName are required to launch; with either one missing, the
            // redirect URL is the only fallback, and without it the call just logs and returns.
            if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(wxUserName)) {
                if (TextUtils.isEmpty(wxRedirectUrl)) {
                    Logger.e(TAG, "data is incomplete.");
                } else {
                    UrlManager.getInstance().startWebView(SDKAppManager.getInstance().getContext(), wxRedirectUrl, "", null);
                }

                return;
            }

            if (mActivity != null) {
                // wxEnvVersion "3" selects the development build and "2" the preview build; any
                // other value sets neither flag.
                boolean isDev = TextUtils.equals("3", wxEnvVersion);
                boolean isPreview = TextUtils.equals("2", wxEnvVersion);

                LaunchMiniProgram launchMiniProgram = new LaunchMiniProgram(wxUserName, wxPath, isDev, isPreview);
                LaunchRequest launchRequest = new LaunchRequest(launchMiniProgram);

                // The Wechat wrapper is initialised with the payload's app id right before
                // launching, so each call may target a different app id.
                Wechat.init(mActivity, wxAppId);
                Wechat.launchMiniProgram(mActivity, launchRequest, new OnLaunchMiniProgramListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (mActivity != null) {
                            CommonUtils.showToast(mActivity, "打开小程序失败: [" + errorCode + "]");
                        }
                    }

                    @Override
                    public void onCallbackFromMiniProgram(String data) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告个性化开启状态 + 个性化广告控制
     */
    @JavascriptInterface
    public String sdkGetPersonalizedAdvertisingState(JSONObject jsonObject) {
        Logger.i(TAG, "----js call native function:sdkGetPersonalizedAdvertisingState()" + jsonObject);
        // enable "0" turns personalised ads off and "1" turns them on; "2", any other value, or a
        // missing key leaves the setting unchanged. A null argument throws here and is caught, and
        // the current state is still reported.
        try {
            String enable = jsonObject.optString("enable");
            switch (enable) {
                case "0":
                    Sqad.setPersonalizedEnabled(mActivity, false, true);
                    break;
                case "1":
                    Sqad.setPersonalizedEnabled(mActivity, true, true);
                    break;
                case "2":
                default:
                    // ignore
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject result = new JSONObject();
        try {
            // The reported state is read after any change above, so {"enable":"1"} normally
            // returns {"result":"yes"}.
            String state = Sqad.isPersonalizedEnabled(mActivity)
                    ? "yes"
                    : "no";
            result.put("result", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.i("sdkGetPersonalizedAdvertisingState => " + result);
        return result.toString();
    }
}
