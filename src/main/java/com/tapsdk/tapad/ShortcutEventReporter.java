/*
 * Collects the parameters of one home-screen shortcut attempt into a map and records them as an
 * SDK event. buildShortcutParams fills the base fields from the request config and the popup
 * template. reportShortcutResult adds the attempt data and the outcome taken from the result
 * object. When that object is null it adds a failed outcome with the caller's error status and
 * message instead. It also adds request and track ids when they are present.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 桌面快捷方式事件上报工具。
 */
public final class ShortcutEventReporter {

    /**
     * shortcutElapsedMs is optional. shortcut_status and shortcut_source are the lower-cased enum
     * names, and a non-empty label on the result is sent as error_message.
     */
    public static void reportShortcutResult(RequestConfig adInfo, RewardPopupConfig popupConfig,
                                            String trackId,
                                            PinShortcutResult verifier,
                                            int shortcutAttempt, Long shortcutElapsedMs,
                                            String errorStatus, String errorMessage) {
        final HashMap<String, Object> shortcutParams = buildShortcutParams(adInfo, popupConfig);

        shortcutParams.put("shortcut_attempt", shortcutAttempt);
        if (shortcutElapsedMs != null) {
            shortcutParams.put("shortcut_elapsed_ms", shortcutElapsedMs);
        }

        // When a result object is given, the errorStatus and errorMessage arguments are ignored.
        if (verifier != null) {
            // Overwrites any shortcut_id copied from the request config's channel.
            shortcutParams.put("shortcut_id", verifier.shortcutId);
            shortcutParams.put("shortcut_result", verifier.isSuccessful() ? "success" : "failed");
            shortcutParams.put("shortcut_status", verifier.result.name().toLowerCase());
            shortcutParams.put("shortcut_source", verifier.info.name().toLowerCase());
            shortcutParams.put("shortcut_verified_pinned", verifier.isDynamic);
            if (!TextUtils.isEmpty(verifier.label)) {
                shortcutParams.put("error_message", verifier.label);
            }
        } else {
            shortcutParams.put("shortcut_result", "failed");
            if (!TextUtils.isEmpty(errorStatus)) {
                shortcutParams.put("shortcut_status", errorStatus);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                shortcutParams.put("error_message", errorMessage);
            }
        }

        AdSdkCore sdk = AdSdkCore.getInstance();

        // request_id is sent only when non-empty. The same rule applies to track_id.
        String adAffId = adInfo == null ? null : adInfo.requestId;
        if (!TextUtils.isEmpty(adAffId)) {
            shortcutParams.put("request_id", adAffId);
        }
        if (!TextUtils.isEmpty(trackId)) {
            shortcutParams.put("track_id", trackId);
        }

        sdk.recordEvent("ee3a221b", shortcutParams);
    }

    /**
     * @return HashMap with template_id entry
     */
    public static HashMap<String, Object> buildShortcutParams(RequestConfig adInfo, RewardPopupConfig popupConfig) {
        // Config fields are copied under shortcut_* keys only when non-empty. timeout_ms is added
        // whenever the config is non-null, and template_id is 0 without a popup config.
        HashMap<String, Object> params = new HashMap<>();
        putTemplateId(params, popupConfig);
        if (adInfo != null) {
            if (!TextUtils.isEmpty(adInfo.channel)) {
                params.put("shortcut_id", adInfo.channel);
            }
            if (!TextUtils.isEmpty(adInfo.cacheKey)) {
                params.put("shortcut_target_url", adInfo.cacheKey);
            }
            if (!TextUtils.isEmpty(adInfo.token)) {
                params.put("shortcut_label", adInfo.token);
            }
            if (!TextUtils.isEmpty(adInfo.region)) {
                params.put("shortcut_icon_url", adInfo.region);
            }
            params.put("timeout_ms", adInfo.timeoutMs);
        }
        return params;
    }

    private static void putTemplateId(HashMap<String, Object> params, RewardPopupConfig popupConfig) {
        params.put("template_id", popupConfig == null ? 0 : popupConfig.templateId);
    }
}
