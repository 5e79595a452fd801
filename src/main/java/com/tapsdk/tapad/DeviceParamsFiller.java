/*
 * Fills caller-owned maps in place. putDeviceParams adds fixed device and SDK fields, and
 * putBundles summarizes a bundle list. Both report methods build their params through
 * bundleParams, which also adds the device fields, and then send a timestamped event through the
 * AdSdkCore instance.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the device fields every telemetry event carries: os, model, brand, app and SDK version.
 */
public final class DeviceParamsFiller {
    public static void putDeviceParams(Context context, Map<String, Object> params) {
        // A null map makes this method a no-op.
        if (params == null) {
            return;
        }
        params.put("os_type", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", DeviceInfoUtils.getModel());
        params.put("device_brand", DeviceInfoUtils.getManufacturer());
        params.put("sdk_version", "50102004");
        // App package and version need a context; without one, only the five device and SDK fields
        // are added.
        if (context != null) {
            params.put("app_package", DeviceInfoUtils.getPackageName(context));
            params.put("app_version", DeviceInfoUtils.getVersionName(context));
        }
    }

    /** Adds the bundles of a manifest: their count and "id=version" joined by commas. */
    public static void putBundles(List<BundleInfo> bundles, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        StringBuilder joined = new StringBuilder();
        if (bundles != null) {
            for (BundleInfo bundle : bundles) {
                // Null entries are skipped in the joined text but still counted by bundle_count,
                // which uses the list size: a list of bundle a version 1, null, bundle b version 2
                // gives count 3 and the text a=1,b=2.
                if (bundle == null) continue;
                if (joined.length() > 0) joined.append(',');
                joined.append(bundle.bundleId).append('=').append(bundle.bundleVersionCode);
            }
        }
        // A null list gives a count of 0 and an empty string.
        params.put("bundle_count", bundles == null ? 0 : bundles.size());
        params.put("bundles", joined.toString());
    }

    /** Reports the state of a bundle (e.g. no manifest) with its stored versions. */
    public static void reportBundleState(Context context, String bundleId, long versionCode, String state,
                                         String reason, long activeVersion, long stagedVersion, long floorVersion) {
        HashMap<String, Object> params = bundleParams(context, bundleId, versionCode, activeVersion, stagedVersion, floorVersion);
        // state and reason are put after the common fields, so they override any entry with the
        // same name.
        params.put("state", state);
        params.put("reason", reason);
        AdSdkCore.getInstance().reportTimestampedEvent("plugin_bundle_state", params);
    }

    /** Reports a bundle refused or failed, with the caller's extra fields and the stored versions. */
    public static void reportBundleFailure(Context context, String bundleId, long versionCode, String reason,
                                           Map<String, Object> fields, long activeVersion, long stagedVersion, long floorVersion) {
        HashMap<String, Object> params = bundleParams(context, bundleId, versionCode, activeVersion, stagedVersion, floorVersion);
        if (fields != null) {
            // Caller fields go in after the bundle and device fields and can replace them, while
            // the reason put next always wins.
            params.putAll(fields);
        }
        params.put("reason", reason);
        AdSdkCore.getInstance().reportTimestampedEvent("plugin_bundle_failure", params);
    }

    static HashMap<String, Object> bundleParams(Context context, String bundleId, long versionCode,
                                                long activeVersion, long stagedVersion, long floorVersion) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bundle_id", bundleId);
        params.put("bundle_version_code", versionCode);
        params.put("active_version", activeVersion);
        params.put("staged_version", stagedVersion);
        params.put("floor_version", floorVersion);
        putDeviceParams(context, params);
        return params;
    }
}
