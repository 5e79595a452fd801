/*
 * Receives the result of the web view's MRAID script evaluation and then records one analytics
 * event. The event carries the view's request id, track id and ad type, plus fixed MRAID version
 * details. The evaluated value itself is never read.
 */
package com.tapsdk.tapad;

import android.webkit.ValueCallback;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback for MRAID script evaluation.
 * Reports MRAID environment properties to tracking/analytics when script execution completes.
 */
public final class MraidScriptCallback implements ValueCallback<String> {

    public final MRAIDWebView webView;

    public MraidScriptCallback(MRAIDWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceiveValue(String features) {
        // Without tracking info there are no ids to report, so nothing is recorded.
        if (webView.trackingInfo == null) {
            return;
        }

        // MRAID environment properties
        Map<String, Object> environmentDetails = new HashMap<>();
        environmentDetails.put("version", "3.0");
        environmentDetails.put("sdk", "TapAD");
        environmentDetails.put("sdkVersion", "1.0");

        MraidTrackingInfo trackingInfo = webView.trackingInfo;
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("request_id", trackingInfo.requestId);
            params.put("track_id", trackingInfo.trackId);
            params.put("ad_type", trackingInfo.adType);
            params.put("mraid_version", "3.0");
            params.put("environment_details", environmentDetails);
            // Failures while building or recording the event are caught and dropped, so the
            // callback never throws to the web view.
            AdSdkCore.getInstance().recordEvent("9369bff3", params);
        } catch (Exception ignored) {
        }
    }
}
