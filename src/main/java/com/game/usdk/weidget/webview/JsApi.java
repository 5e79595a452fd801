/*
 * Bridges page JavaScript to native SDK features for a DWebView. sdkCall is a dispatcher by name:
 * it first checks the name against the supportMethods allow-list, then routes to the matching
 * handler, returning that handler's string for sdkSaveImage, sdkConfig and sdkFeatureSupported and
 * "" for the rest. Each handler is also annotated @JavascriptInterface and can be called on its
 * own. Results that arrive later, such as step counts, go back to the page through
 * mWebView.callHandler, and toasts are posted to the UI thread with runOnUiThread.
 */
package com.game.usdk.weidget.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.game.usdk.GameUSDK;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.xutils.ImageDownLoader;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ImageDownLoaderFinishUtils;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqpermissions.SQPermissions;
import com.galrotor.component.steps.OnStepsCallback;
import com.galrotor.component.steps.StepsInfo;
import com.galrotor.component.steps.StepsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
    public static final  String TAG                            = "JsApi";
    /**
     * sdkCall 支持的方法、（注意：方法名称规则，sdk开头、如sdkXXX）
     **/
    private static final String METHOD_SDKCLOSEBOX             = "sdkCloseBox";
    private static final String METHOD_SDKTOAST                = "sdkToast";
    private static final String METHOD_SDKCOPY                 = "sdkCopy";
    private static final String METHOD_SDKOPENAPP              = "sdkOpenApp";
    private static final String METHOD_SDKCLEARWEB             = "sdkClearWeb";  //清除网页缓存
    private static final String METHOD_SDKRELOAD               = "sdkReload";  //刷新网页
    private static final String METHOD_SDKLOGSETTING           = "sdkLogSetting";  //日志打印设置
    private static final String METHOD_SDKSAVEIMAGE            = "sdkSaveImage";     //保存网络图片到本地，参数 图片链接
    private static final String METHOD_SDKCONFIG            = "sdkConfig";
    private static final String METHOD_SDKGETSTEPS             = "sdkGetSteps";//平台计步功能
    private static final String METHOD_SDKFEATURESUPPORTED     = "sdkFeatureSupported";//是否支持游戏内的功能，参数{type:功能类型}
    private static final String METHOD_SDKPERFORMFEATURE       = "sdkPerformFeature";//执行游戏内的功能，参数{type:功能类型}


    private Activity    mActivity;
    private DWebView     mWebView;

    /**
     * Public and mutable allow-list read by supportMethod; sdkShare is not listed, so sdkCall
     * never reaches it.
     */
    public  String[] supportMethods = {METHOD_SDKCLOSEBOX,METHOD_SDKTOAST,METHOD_SDKCOPY,METHOD_SDKOPENAPP,METHOD_SDKCLEARWEB,METHOD_SDKRELOAD,METHOD_SDKLOGSETTING,METHOD_SDKSAVEIMAGE,METHOD_SDKCONFIG,METHOD_SDKGETSTEPS,METHOD_SDKFEATURESUPPORTED,METHOD_SDKPERFORMFEATURE};

    public JsApi(Activity mActivity, DWebView mWebView) {
        this.mActivity = mActivity;
        this.mWebView = mWebView;
    }


    /**
     * The case-sensitive supportMethod check runs first, so the equalsIgnoreCase tests below only
     * ever see listed names: "sdkToast" passes, while "SDKTOAST" fails the check and returns "".
     */
    public String sdkCall(String methodName, JSONObject params) {
        String result = "";
        if(!supportMethod(methodName)){
            return  result;
        }

        if(methodName.equalsIgnoreCase(METHOD_SDKCLOSEBOX)){
            sdkCloseBox(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKTOAST)){
            sdkToast(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKCOPY)){
            sdkCopy(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKOPENAPP)){
            sdkOpenApp(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKCLEARWEB)){
            sdkClearWeb(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKRELOAD)){
            sdkReload(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKLOGSETTING)){
            sdkLogSetting(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKSAVEIMAGE)){
            // These branches return the handler's value directly instead of the empty result.
            return sdkSaveImage(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKCONFIG)){
            return sdkConfig(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKGETSTEPS)){
            sdkGetSteps(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKFEATURESUPPORTED)){
            return sdkFeatureSupported(params);
        }else if(methodName.equalsIgnoreCase(METHOD_SDKPERFORMFEATURE)){
            sdkPerformFeature(params);
        }
        return result;
    }

    private String sdkConfig(JSONObject params) {
        String result = "";
        return result;
    }

    /**
     * A linear scan with case-sensitive equals and no early exit; a null name matches nothing and
     * gives false.
     */
    private boolean supportMethod(String methodName) {
        boolean isSupportMethod = false;
        for(String _methodName:supportMethods){
            if(_methodName.equals(methodName)){
                isSupportMethod = true;
            }
        }
        return  isSupportMethod;
    }

    @JavascriptInterface
    public void  sdkCloseBox(JSONObject jsonObject){//js call native function
        LoggerU.i("----js call native function:sdkCloseBox");
    	// Finishing the host activity ends the page, and for GameUSDKWebViewActivity that also
    	// triggers its onDestroy notification.
    	if(mActivity != null){
            mActivity.finish();
    	}
    }

    @JavascriptInterface
    public void  sdkToast(JSONObject json){//js call native function
        LoggerU.i("----js call native function:sdkToast");
    	try {
    		// optString gives "" when "msg" is absent, so no toast is shown; a null json throws
    		// and is caught below.
    		final String toastInfo = json.optString("msg");
			if(!TextUtils.isEmpty(toastInfo)){
	            // The toast is posted with runOnUiThread, so this call works from any thread.
	            mActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	CommonUtils.showToast(mActivity, "" + toastInfo);
	                }
	            });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @JavascriptInterface
    public void  sdkCopy(JSONObject json){//js call native function
        LoggerU.i("----js call native function:sdkCopy");
    	try {
    		String copyInfo = json.optString("msg");
			if(mActivity != null && !TextUtils.isEmpty(copyInfo)){
                ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if(cmb != null) {
                    final String t = copyInfo;
                    // The trimmed text is copied, and the confirmation toast follows on the UI
                    // thread.
                    cmb.setText(t.trim());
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
     * 支持打开所有app，主要打开指定包名的
     * @param json
     */
    @JavascriptInterface
    public void sdkOpenApp(JSONObject json) {
        if(json == null){return;}
        try {
            LoggerU.i("----js call native function:sdkOpenApp:" + json.toString());
            // optString gives "" when "app" is absent, and that empty name is passed on unchanged.
            String appPackageName = json.optString("app");
            LoggerU.i("sdkOpenApp :" + appPackageName);
            // Opened with the SDK-wide context from GameUSDK instead of mActivity.
            CommonUtils.openApp(GameUSDK.getInstance().getContext(), appPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除网页缓存
     * @param json
     */
    @JavascriptInterface
    public void sdkClearWeb(JSONObject json) {
        if(json == null){return;}
        try {
            LoggerU.i("----js call native function:sdkClearWeb:" + json.toString());
            if(mWebView != null){
                LoggerU.i("start clear web cache!");
                // The true argument makes WebView clear its disk cache files as well as its memory
                // cache.
                mWebView.clearCache(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新网页
     * @param json
     */
    @JavascriptInterface
    public void sdkReload(JSONObject json) {
        if(json == null){return;}
        try {
            LoggerU.i("----js call native function:sdkReload:" + json.toString());
            if(mWebView != null){
                LoggerU.i("start sdkReload web !");
                // Stopping first cancels any load still in progress before the page is fetched
                // again.
                mWebView.stopLoading();
                mWebView.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置log是否打印，打印的等级，
     * @param json
     */
    @JavascriptInterface
    public void sdkLogSetting(JSONObject json) {
        if(json == null){return;}
        LoggerU.i("----js call native function:sdkLogSetting:" + json.toString());
        try {
            // optInt gives 0 for a missing key, so a call without "open" turns debug logging off
            // and a missing "level" sets level 0.
            int openOption = json.optInt("open");
            int levelOption = json.optInt("level");
            LoggerU.i( "sdkLogSetting =>  openOption:" + openOption +",levelOption:" + levelOption);
            LoggerU.setDebug(openOption == 1);
            LoggerU.setDebugLevel(levelOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载网络图片并保存到本地
     * @param json "url":"xxxx"
     */
    @JavascriptInterface
    public  String sdkSaveImage(JSONObject  json){
        // Returns "" at once; the download runs through the listener, which passes the saved file
        // path to ImageDownLoaderFinishUtils.finish with true. A null json throws on toString and
        // is caught.
        String result = "";
        try {
            LoggerU.i("----js call native function:sdkSaveImage:" + json.toString());
            String  imgUrl =json.optString("url"); //获取地址
            ImageDownLoader.getInstance(GameUSDK.getInstance().getContext()).downloadImage(imgUrl, new ImageDownLoader.OnImageLoaderListener() {

                @Override
                public void onImageLoaded(Bitmap bitmap, String filePath) {
                    ImageDownLoaderFinishUtils.finish(GameUSDK.getInstance().getContext(),filePath,true);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @JavascriptInterface
    public  String sdkShare(JSONObject json){
        String result = "";
        // A null json returns this message instead of the empty result used elsewhere.
        if(json == null){return "share json config is null! ";}
        try {
            LoggerU.i("----js call native function:sdkShare:" + json.toString());
            if(mActivity != null){
                ShareCore.instance().shareFromJS(mActivity,json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当天运动步数
     * @param json       参数{"showToast":true}，默认显示提示
     */
    @JavascriptInterface
    public void sdkGetSteps(final JSONObject json){
        if(json == null) {
            LoggerU.e("----js call native function:sdkGetSteps,ERROR! json is NULL!");
            return;
        }
        LoggerU.i("----js call native function:sdkGetSteps:" + json);
        boolean showToast = true;
        try {
            // optBoolean falls back to true, so the toasts are shown unless the page sends
            // "showToast":false.
            showToast = json.optBoolean("showToast", true);
        }catch (Exception e){
            e.printStackTrace();
        }
        final boolean finalShowToast = showToast;
        if(mActivity != null) {
            // From API 29 step data needs the ACTIVITY_RECOGNITION runtime permission, so it is
            // requested first when missing.
            if (Build.VERSION.SDK_INT >= 29) { //Android 10 动态权限申请
                if (SQPermissions.hasPermission(mActivity,
                        Manifest.permission.ACTIVITY_RECOGNITION)) {
                    //有权限
                    obtainSteps(showToast);
                } else {
                    //去申请
                    SQPermissions.requestPhysicalActivityPermission(mActivity, 0, new OnPermissionRequestListener() {
                        @Override
                        public void onPermissionRequestResult(PermissionResult permissionResult) {
                            // Runs whatever the permission result was; the callback's
                            // hasPermission then tells the page whether access was given.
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
     * Toasts only when showToast is set, then always sends the page a JSON string with
     * isSupported, hasPermission, steps and startupTime through the sdkGetStepsCallback handler.
     */
    private void obtainSteps(final boolean showToast){
        StepsManager.getInstance().obtainSteps(mActivity, new OnStepsCallback() {
            @Override
            public void onSteps(StepsInfo stepsInfo) {
                if(showToast){
                    // An unsupported device takes precedence, so the permission hint is shown only
                    // on devices that support steps.
                    if(!stepsInfo.isSupported){
                        CommonUtils.showToast(mActivity,"当前设备不支持。");
                    }else if(!stepsInfo.hasPermission){
                        CommonUtils.showToast(mActivity,"请前往手机-设置中开启运动与健康权限。");
                    }
                }

                try {
                    JSONObject data = new JSONObject();
                    data.put("isSupported",stepsInfo.isSupported);
                    data.put("hasPermission",stepsInfo.hasPermission);
                    data.put("steps",stepsInfo.steps);
                    data.put("startupTime",stepsInfo.startupTime);
                    //回调js
                    mWebView.callHandler("sdkGetStepsCallback",new Object[]{data.toString()});
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String sdkFeatureSupported(final JSONObject json){
        if(json == null) {
            LoggerU.e("----js call native function:sdkFeatureSupported,ERROR! json is NULL!");
            return "";
        }
        LoggerU.i("----js call native function:sdkFeatureSupported:" + json);
        try {
            // getInt throws JSONException when "type" is missing or not numeric, and the method
            // then returns "".
            int type = json.getInt("type");
            // Turns the boolean into the string "true" or "false" for the page.
            return "" + GameUSDK.getInstance().isFeatureSupported(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void sdkPerformFeature(final JSONObject json){
        if(json == null) {
            LoggerU.e("----js call native function:sdkPerformFeature,ERROR! json is NULL!");
            return;
        }
        LoggerU.i("----js call native function:sdkPerformFeature:" + json);
        try {
            // A missing or non-numeric "type" is only logged, and no feature runs.
            int type = json.getInt("type");
            GameUSDK.getInstance().performFeature(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
