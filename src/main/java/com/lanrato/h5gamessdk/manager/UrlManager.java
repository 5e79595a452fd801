/*
 * Builds the SDK's web page URLs with a shared set of query parameters and opens them in
 * WebViewActivity or in a reused dialog. Base addresses come from a PlatformUrl passed to
 * install(), which must happen before getFloatViewURL runs. appendParams2WebUrl pulls the token
 * and login name from preferences, ids from UserInformation and a flag from AccountManager. The
 * singleton is created lazily through a holder class and keeps the one dialog it has opened.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.module.PlatformUrl;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.StringVerifyUtil;

public class UrlManager {

    /**
     * Static and assigned only by install. Until then getPlatformUrl returns null, and
     * getFloatViewURL would fail with a NullPointerException.
     */
    private static PlatformUrl platformUrl;

    private static final String PLATFORM = "37";

    public final static String NAME_IS_BS = "_bs";
    public final static String NAME_IS_SQ = "is_sq";
    private static final String NAME_PAGE_TYPE = "pagetype";
    private static final String NAME_PAGE_STYLE = "pagestyle";

    /**
     * Created by the first startDialogWebView call with a non-empty URL, then kept for every later
     * call.
     */
    private SQWebviewDialog webviewDialog;

    public static UrlManager getInstance() {
        return InstanceHolder.instance;
    }

    private UrlManager() {}

    public static void install(PlatformUrl newPlatformUrl) {
        platformUrl = newPlatformUrl;
    }

    public static PlatformUrl getPlatformUrl() {
        return platformUrl;
    }

    /**
     * Holder idiom: the JVM builds the instance once, on the first getInstance call, with
     * class-initialisation locking.
     */
    private static final class InstanceHolder {
        static final UrlManager instance = new UrlManager();
    }

    /**
     * 获取浮窗对应的webview url地址
     */
    public String getFloatViewURL(Context context, int pageType) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Clears PayManager's isGoPay flag each time a float-view URL is built.
        PayManager.getInstance().isGoPay = false;
        Uri.Builder builder;
        // pageType 3 uses the kefu controller address in either orientation. Every other type
        // picks the landscape or portrait helper address.
        if (pageType == 3) {// special case for kefu webview.
            builder = Uri.parse(getPlatformUrl().sdkKefuControllerUrl()).buildUpon();
        } else {
            String url = isLandScreen?getPlatformUrl().sdkHelperUrl():getPlatformUrl().sdkHelperUrlPort();
            builder = Uri.parse(url).buildUpon();
        }
        builder.appendQueryParameter(NAME_PAGE_TYPE, "" + pageType);
        // Example: pageType 7 in landscape gives the landscape helper address, then
        // pagetype=7&video=1, then the common parameters.
        if(pageType == 7) {
            builder.appendQueryParameter("video","1");
        }
        return appendParams2WebUrl(context, builder.toString());
    }

    /**
     * web地址统一拼接参数
     */
    public String appendParams2WebUrl(Context context, String url) {
        return appendParams2WebUrl(context, url, true);
    }

    /**
     * @param needLoginName 判断登陆页面是否有传入用户账号名
     */
    public String appendParams2WebUrl(Context context, String url, boolean needLoginName) {
        // Parsing keeps any query already in url. appendQueryParameter adds to it rather than
        // replacing, so a key already present would appear twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Missing preferences yield empty strings, which are still appended as empty values.
        String loginAccount = ApplicationPrefUtils.getString(context, "login_account", "");//用户输入的登陆name
        String token = ApplicationPrefUtils.getString(context, "app_pst", "");//用户token
        String gameId = UserInformation.getInstance().getAppid();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;

        builder.appendQueryParameter("platform", PLATFORM);
        builder.appendQueryParameter("clientid", UserInformation.getInstance().getData_device_code());
        // "2" for landscape, "1" for portrait or an undefined orientation.
        builder.appendQueryParameter("pagestyle", isLandScreen?"2":"1");
        builder.appendQueryParameter("user_token", token);
        builder.appendQueryParameter("game_id", gameId);
        builder.appendQueryParameter("c_game_id", UserInformation.getInstance().getData_c_game_id());
        builder.appendQueryParameter("appstyle", "4");
        builder.appendQueryParameter("version_name", "4.9.22");
        // "1" when AccountManager.isShowLogo() is true, otherwise "2".
        builder.appendQueryParameter(NAME_IS_SQ,AccountManager.getInstance().isShowLogo()?"1":"2");
        // The two-argument overload passes true, so login_account is left out only when a caller
        // asks for that explicitly.
        if (needLoginName) {
            builder.appendQueryParameter("login_account", loginAccount);
        }
        return builder.toString();
    }

    public void startWebView(Context context, String url, String title, Bundle bundle) {

        // A null context or an empty URL returns silently without starting anything.
        if (context == null) {
            return;
        }
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }

        Logger.i("new startWebView url=" + url);
        Intent toTabViewIntent = new Intent(context, WebViewActivity.class);
        toTabViewIntent.putExtra("url", url);
        toTabViewIntent.putExtra("title", title);
        // Extras from the bundle are added after url and title, so bundle keys named "url" or
        // "title" override them.
        if(bundle != null) {
            toTabViewIntent.putExtras(bundle);
        }

        context.startActivity(toTabViewIntent);
    }

    /**
     * Returns null for an empty URL. The title and URL are applied only when the dialog is first
     * created; later calls just show the existing dialog again, with its old title and page.
     */
    public SQWebviewDialog startDialogWebView(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (null == webviewDialog) {
            // The cast requires SDKAppManager's context to be an Activity; otherwise a
            // ClassCastException is thrown.
            webviewDialog = new SQWebviewDialog((Activity) SDKAppManager.getInstance().getContext());
            webviewDialog.setTitle(title);
            webviewDialog.show();
            webviewDialog.loadUrl(url);
        }
        webviewDialog.show();
        return webviewDialog;
    }

}
