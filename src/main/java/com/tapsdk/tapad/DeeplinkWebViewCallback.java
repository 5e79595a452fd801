/*
 * Reacts to events from a web page dialog shown for an ad interaction. When interaction type 2
 * loads a page whose URL equals its jump URL, the URL is opened through AdClickHandler and the
 * dialog is dismissed. When a scheme URL starting with "weixin" is met, the ad's open-deeplink
 * monitor URLs are reported with open_mode 2. If the SDK core is enabled, an event is also
 * recorded. Load-start and page-error callbacks do nothing.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;

public final class DeeplinkWebViewCallback implements ADWebView.WebViewCallback {
    public final InteractionInfo interactionInfo;
    public final Activity activity;
    public final WebPageDialog webView;
    public final AdInfo adInfo;

    @Override
    public void onLoadStart() {

    }

    /**
     * No action is taken on a page error.
     */
    @Override
    public void onPageError(String originalUrl) {

    }

    public DeeplinkWebViewCallback(InteractionInfo interactionInfo, Activity activity, WebPageDialog webView,AdInfo adInfo) {
        this.interactionInfo = interactionInfo;
        this.activity = activity;
        this.webView = webView;
        this.adInfo = adInfo;
    }

    @Override
    public void onPageLoaded(String initialUrl) {
        // TextUtils.equals also matches when both URLs are null. Any other loaded URL, such as a
        // redirect target, leaves the dialog open.
        if (interactionInfo.interactionType == 2 && TextUtils.equals(interactionInfo.jumpUrl, initialUrl)) {
            AdClickHandler.openUrl(activity, interactionInfo.jumpUrl);
            webView.dismissAllowingStateLoss();
        }
    }

    @Override
    public void handleSchemeUrl(String currentUrl) {
        // 微信 scheme 打开时上报 deeplink 监测
        if(!TextUtils.isEmpty(currentUrl)&&currentUrl.startsWith("weixin")) {
            // The monitor report and the event are both skipped when the ad has no monitor URLs.
            if (adInfo != null && adInfo.openDeeplinkMonitorUrls != null && adInfo.openDeeplinkMonitorUrls.size() > 0) {
                HashMap paramsMap = new HashMap<>();
                // open_mode is sent as the string "2", not an integer.
                paramsMap.put("open_mode",String.valueOf(2));
                MonitorUrlReporter.report(adInfo.openDeeplinkMonitorUrls, paramsMap,
                        adInfo.getOpenDeepLinkMonitorHeaderListWrapper());
                String trackBackData = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
                String trackId = adInfo != null ? adInfo.trackId : null;
                // 微信小程序唤起事件
                AdSdkCore core = AdSdkCore.getInstance();
                // Events are recorded only when the core is enabled. Any exception from building
                // or recording the event is swallowed so the callback still returns normally.
                if (core.enabled) {
                    try {
                        core.recordEvent("ab4dbc55", new ParamsBuilder()
                                .trackBackData(trackBackData)
                                .trackId(trackId)
                                .put("launch_duration", null)
                                .put("open_mini_program_mode", "SCHEME_URL")
                                .putAll(null)
                                .build());
                    } catch (Exception e) {
                        // 忽略上报异常
                    }
                }
            }
        }
    }
}
