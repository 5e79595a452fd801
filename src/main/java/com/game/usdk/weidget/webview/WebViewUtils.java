/*
 * startWebView launches GameUSDKWebViewActivity with the URL, title and page style as extras.
 * wrapUrlParams appends the SDK's common query parameters to a URL. Both return early on an empty
 * URL: nothing opens, and the URL comes back unchanged.
 */
package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;

/**
 * 打开 SDK 网页
 */
public class WebViewUtils {

    /**
     * @param bundle 可为空；pagestyle 1 竖屏、0 横屏
     */
    public static void startWebView(Context context, String url, String title, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, GameUSDKWebViewActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // These are put after the bundle extras, so url and title override any same keys in the
        // bundle.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // -1 means no style was given, both when the bundle is null and when it has no pagestyle.
        intent.putExtra("pagestyle", bundle == null ? -1 : bundle.getInt("pagestyle", -1));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity Context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 追加 SDK 公共参数，已有的参数不覆盖
     */
    public static String wrapUrlParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        GameUSDK sdk = GameUSDK.getInstance();
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        appendIfAbsent(uri, builder, "gid", sdk.getAppId());
        appendIfAbsent(uri, builder, "pid", sdk.getPlatformId());
        appendIfAbsent(uri, builder, "uid", sdk.getGameUser().getUid());
        appendIfAbsent(uri, builder, "sdk_version", "3.19.14");
        appendIfAbsent(uri, builder, "os", "android");
        return builder.toString();
    }

    private static void appendIfAbsent(Uri uri, Uri.Builder builder, String key, String value) {
        // Non-hierarchical URIs such as mailto: get nothing added, since getQueryParameter throws
        // on them. Empty values are skipped as well.
        if (uri.isHierarchical() && uri.getQueryParameter(key) == null && !TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
