/*
 * Opens an ad's deeplink. It first clears session tracking, reports the attempt and starts a
 * lifecycle trace. It then offers the link to a registered navigation hook and, if the hook does
 * not take it, fires an ACTION_VIEW intent. Success finishes the trace and reports the success
 * monitor URLs and an open event. Failure cancels the trace and reports the failure URLs and an
 * event carrying the error message. Calls to the lifecycle tracker and the SDK core sit in catch
 * blocks, so their exceptions do not change the result.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;

public final class DeepLinkHelper {

    /**
     * Returns false when no hook is registered or the hook throws; otherwise it returns the hook's
     * own answer. Success monitor URLs are reported only when the hook handled the link and adInfo
     * is present.
     */
    public static boolean openDeepLinkIntermediate(
            Activity activity,
            AdInfo adInfo,
            String deeplink) {
        if (NavigationHolder.preConversionHook == null) return false;

        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("intermediate_page_required", 1);// must be int
        hashMap.put("src", "dp");
        hashMap.put("link", deeplink);

        try {
            final boolean handled = NavigationHolder.preConversionHook.handleNavigationIfEligible(activity, hashMap);
            if (handled && adInfo != null) {
                MonitorUrlReporter.report(adInfo.dpSuccessMonitorUrlsList, null, null);// only report on success
            }
            return handled;// intermediate page takes it over
        } catch (Throwable e) {
            return false;// plugin fault falls back to original flow
        }
    }

    public static boolean openDeepLink(Activity activity, InteractionInfo interactionInfo,
                                       AdInfo adInfo, String packageName) {
        // This guard returns before any tracking, so a missing activity or empty link produces no
        // trace and no report.
        if (activity == null ||
                interactionInfo == null || TextUtils.isEmpty(interactionInfo.deepLink)) {
            return false;
        }

        final String deeplinkUrl = interactionInfo.deepLink;

        // Reset the session tracker state before opening a new deeplink
        try {
            LifecycleTracker.getInstance().sessionTracker.clear();
        } catch (Throwable ignored) {
        }

        // Report the deeplink attempt
        try {
            final String requestId = adInfo != null && adInfo.trackBackData != null
                    ? adInfo.trackBackData.requestId : null;
            final String trackId = adInfo != null ? adInfo.trackId : null;
            AdSdkCore.getInstance().reportDeeplink(requestId, trackId, deeplinkUrl);
        } catch (Throwable ignored) {
        }

        // Begin a lifecycle trace before the deeplink is executed
        long traceId = 0;
        // If startTrace throws, traceId stays 0, and that 0 is what markTraceFinished or
        // cancelTrace receive later.
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            try {
                final String requestId = adInfo != null && adInfo.trackBackData != null
                        ? adInfo.trackBackData.requestId : null;
                final String trackId = adInfo != null ? adInfo.trackId : null;
                traceId = LifecycleTracker.getInstance()
                        .startTrace(requestId, trackId, deeplinkUrl);
            } catch (Throwable ignored) {
            }
        }

        // The navigation plugin gets the first chance; otherwise the deeplink is opened directly
        if (openDeepLinkIntermediate(activity, adInfo, deeplinkUrl)) {
            // The hook took the link, so no intent is started. Success URLs were already reported
            // inside openDeepLinkIntermediate and are not reported again here.
            try {
                LifecycleTracker.getInstance().markTraceFinished(traceId);
            } catch (Throwable ignored) {
            }
            return true;
        }

        // openDeepLink (safe intent handling)
        Pair2<Boolean, Exception> result;
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(deeplinkUrl));// can throw
            // A package name restricts the intent to that app; without one, the system may pick
            // any matching handler.
            if (!TextUtils.isEmpty(packageName)) {
                i.setPackage(packageName);
            }
            // The base context is not the Activity itself, and starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            final Context context = activity.getBaseContext();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);// can throw
            result = new Pair2<>(true, null);
        } catch (Exception e) {
            result = new Pair2<>(false, e);
        }

        // The success path closes the trace as finished, whereas the failure path below cancels it
        // instead.
        if (result.first) {
            try {
                LifecycleTracker.getInstance().markTraceFinished(traceId);
            } catch (Throwable ignored) {
            }

            if (adInfo != null) {
                MonitorUrlReporter.report(adInfo.dpSuccessMonitorUrlsList, null, null);
            }

            // Report the successful deeplink navigation
            try {
                final String requestId = adInfo != null && adInfo.trackBackData != null
                        ? adInfo.trackBackData.requestId : null;
                final String trackId = adInfo != null ? adInfo.trackId : null;
                AdSdkCore.getInstance().reportDeeplinkOpen(requestId, trackId, deeplinkUrl);
            } catch (Throwable ignored) {
            }
            return true;
        }

        // Failed: cancel the lifecycle trace
        try {
            LifecycleTracker.getInstance().cancelTrace(traceId);
        } catch (Throwable ignored) {
        }

        // Handle failure: report failure monitor url
        if (adInfo != null) {
            MonitorUrlReporter.report(adInfo.dpFailedMonitorUrlsList, null);
        }

        // Report the failed deeplink navigation
        try {
            final String requestId = adInfo != null && adInfo.trackBackData != null
                    ? adInfo.trackBackData.requestId : null;
            final String trackId = adInfo != null ? adInfo.trackId : null;
            final Exception cause = result.second;
            // Uses the exception's message, or "unknown" when the message is null.
            final String reason = cause != null && cause.getMessage() != null
                    ? cause.getMessage() : "unknown";
            final AdSdkCore sdkCore = AdSdkCore.getInstance();
            // The failure event is recorded only while the SDK core is enabled.
            if (sdkCore.enabled) {
                try {
                    sdkCore.recordEvent("e3e9b8bb", new ParamsBuilder()
                            .put("request_id", requestId)
                            .put("track_id", trackId)
                            .put("deeplink_url", deeplinkUrl)
                            .put("error_reason", reason)
                            .putAll(null)
                            .build());
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        // False here means neither the hook nor the intent opened the link.
        return false;
    }
}
