/*
 * Creates and opens ad surface sessions for wasm modules. createSurface parses the optional JSON
 * config and settles on a surface type from 1 (portrait) to 4 (landscape translucent), a render
 * mark, bar settings, colors and an ad format. It packs these into a BaseAdActivity.SurfaceConfig,
 * registers a session with the DirichletRuntime singleton and returns its id.
 * launchSurfaceActivity must be called afterwards: it looks the session up by surface id and
 * starts the activity subclass matching the session's surface kind. The lookup helpers read JSON
 * values leniently and fall back to defaults on missing or unparsable input.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.tapsdk.tapad.IntArrayHelper;
import com.tapsdk.tapad.SurfaceKinds;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.TapAdMarker;
import com.tapsdk.tapad.WasmInstance;

import org.json.JSONObject;

/**
 * Wasm 广告 Surface 工具类，对外提供创建和启动广告 Surface 的方式
 */
public final class AdSurfaceHelper {
    
    /**
     * 启动广告 Surface 的 Activity
     *
     * @param surfaceId Surface ID，对应已创建的 Surface 会话 ID
     * @param activity  宿主 Activity，用于启动专属 Activity
     * @return 是否进入加载流程
     */
    public static boolean launchSurfaceActivity(int surfaceId, Context activity) {
        // A null context or negative surface id is rejected before any session lookup.
        if (activity == null || surfaceId < 0) {
            return false;
        }
        // Only real activities are checked for being alive; application or service contexts pass
        // this step.
        if (activity instanceof Activity && !isActivityAlive((Activity) activity)) {
            return false;
        }
        // A session exists only after createSurface registered one under this id; an unknown id
        // returns false without starting anything.
        WasmInstance session = DirichletRuntime.getInstance().surfaceSessions().getSession(surfaceId);
        if (session == null) {
            return false;
        }
        // 根据需要启动不同方向的SurfaceActivity
        String surfaceKind = session.stub.surfaceKind;
        // Defaults to 1, which is also kept when the kind is empty or SurfaceKinds.typeOf rejects
        // it.
        int surfaceType = 1;
        if (!TextUtils.isEmpty(surfaceKind)) {
            try {
                surfaceType = SurfaceKinds.typeOf(surfaceKind);
            } catch (IllegalArgumentException e) {
                surfaceType = 1;
            }
        }
        Class<?> activityClass;
        // The result of IntArrayHelper.decrement picks the activity: 1 landscape, 2 portrait
        // translucent, 3 landscape translucent, any other value portrait.
        switch (IntArrayHelper.decrement(surfaceType)) {
            case 1:  // LANDSCAPE
                activityClass = LandscapeActivity.class;
                break;
            case 2:  // PORTRAIT_TRANSLUCENT
                activityClass = PortraitTranslucentActivity.class;
                break;
            case 3:  // LANDSCAPE_TRANSLUCENT
                activityClass = LandscapeTranslucentActivity.class;
                break;
            default:  // PORTRAIT
                activityClass = PortraitActivity.class;
                break;
        }
        Intent intent = new Intent(activity, activityClass);
        // Starting an activity from a non-activity context requires a new task.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("instance_id", session.timeoutMs);
        intent.putExtra("surface_id", surfaceId);
        activity.startActivity(intent);
        return true;
    }
    
    /**
     * 创建 wasm 广告 Surface 会话
     *
     * @param surfaceId Surface ID
     * @param surfaceClosedCallback Surface 回调桥接对象
     * @param context   Context
     * @param module wasm 模块
     * @param config JSON 配置参数
     * @return 实例 ID
     */
    public static int createSurface(
        Context context,
        int surfaceId,
        WasmModule module,
        Object surfaceClosedCallback,
        TapAdMarker adData,
        String config
    ) {
        // Unlike launchSurfaceActivity, invalid input throws here instead of returning a failure
        // value.
        if (context == null || module == null || surfaceId < 0) {
            throw new IllegalArgumentException("invalid wasm ad surface request");
        }
        JSONObject cfg;
        // An empty or malformed config string becomes an empty object instead of failing the
        // request.
        if (TextUtils.isEmpty(config)) {
            cfg = new JSONObject();
        } else {
            try {
                cfg = new JSONObject(config);
            } catch (Exception ignore) {
                cfg = new JSONObject();
            }
        }
        int surfaceType = 1; //默认竖屏
        // 优先读取surface类型(1=PORTRAIT 2=LANDSCAPE 3=PORTRAIT_TRANSLUCENT 4=LANDSCAPE_TRANSLUCENT)
        Object surfaceTypeObj = firstValue(cfg);
        // Numbers 2, 3 and 4 select that type directly; any other number, including 1, leaves
        // portrait.
        if (surfaceTypeObj instanceof Number) {
            int type = ((Number) surfaceTypeObj).intValue();
            if (type == 2) {
                // LANDSCAPE
                surfaceType = 2;
            } else if (type == 3) {
                // PORTRAIT_TRANSLUCENT
                surfaceType = 3;
            } else if (type == 4) {
                // LANDSCAPE_TRANSLUCENT
                surfaceType = 4;
            }
        } else if (surfaceTypeObj != null) {
            // Strings are trimmed and lower-cased, so " Landscape " maps to 2; unrecognised
            // strings leave the type at 1.
            String surfaceTypeStr = String.valueOf(surfaceTypeObj).trim().toLowerCase();
            if ("landscape".equals(surfaceTypeStr) || "landscape_opaque".equals(surfaceTypeStr)) {
                // 横屏
                surfaceType = 2;
            } else if ("portrait_translucent".equals(surfaceTypeStr) || "portraittranslucent".equals(surfaceTypeStr)) {
                // 竖版半透明
                surfaceType = 3;
            } else if ("landscape_translucent".equals(surfaceTypeStr) || "landscapetranslucent".equals(surfaceTypeStr)) {
                // 横屏半透明
                surfaceType = 4;
            } else if ("portrait".equals(surfaceTypeStr) || "portrait_opaque".equals(surfaceTypeStr)) {
                // 竖屏
                surfaceType = 1;
            }
        }
        // 如果surfaceType未设置，从透明标志和方向推断
        if (surfaceType == 1 && surfaceTypeObj == null) {
            // Inference runs only when no type value was found at all; an unrecognised value still
            // counts as present and keeps portrait.
            boolean transparent = optFlag(cfg, false);
            Object orientationObj = firstValue(cfg);
            String orientation = orientationObj == null ? "" : String.valueOf(orientationObj);
            // Landscape wins over transparency: landscape or "1" gives 4 with the flag set and 2
            // without; otherwise a set flag gives 3 even with no orientation, and anything else 1.
            if ("landscape".equalsIgnoreCase(orientation) || "1".equals(orientation)) {
                surfaceType = transparent ? 4 : 2;  // LANDSCAPE_TRANSLUCENT : LANDSCAPE
            } else if (transparent || "portrait".equalsIgnoreCase(orientation) || "2".equals(orientation)) {
                surfaceType = transparent ? 3 : 1;  // PORTRAIT_TRANSLUCENT : PORTRAIT
            } else {
                surfaceType = 1;  // 默认PORTRAIT
            }
        }
        Object renderMarkObj = firstValue(cfg);
        String renderMark = renderMarkObj == null ? "" : String.valueOf(renderMarkObj);
        // An empty value falls back to ad_render, so the session never gets an empty render mark.
        if (TextUtils.isEmpty(renderMark)) {
            renderMark = "ad_render";
        }
        BaseAdActivity.SurfaceConfig surfaceConfig = new BaseAdActivity.SurfaceConfig();
        // 设置默认值
        surfaceConfig.showStatusBar = true;
        surfaceConfig.showNavigationBar = true;
        surfaceConfig.backgroundColor = Color.BLACK;
        // 读取配置
        surfaceConfig.showStatusBar = optFlag(cfg, surfaceConfig.showStatusBar);
        surfaceConfig.showNavigationBar = optFlag(cfg, surfaceConfig.showNavigationBar);
        surfaceConfig.hideNavigationOnFocus = optFlag(cfg, surfaceConfig.hideNavigationOnFocus);
        surfaceConfig.keepScreenOn = optFlag(cfg, surfaceConfig.keepScreenOn);
        surfaceConfig.statusBarColor = optColor(cfg, surfaceConfig.statusBarColor);
        surfaceConfig.navigationBarColor = optColor(cfg, surfaceConfig.navigationBarColor);
        surfaceConfig.backgroundColor = optColor(cfg, surfaceConfig.backgroundColor);

        Object adTypeObj = firstValue(cfg);
        String adTypeValue = adTypeObj == null ? "" : String.valueOf(adTypeObj);
        AdFormat adTypeEnum = null;
        if (!TextUtils.isEmpty(adTypeValue)) {
            // Dashes and underscores are removed and case is folded, so "Rewarded-Ad" and
            // "rewarded_ad" both become rewardedad.
            String normalized = adTypeValue.trim()
                .replace("-", "")
                .replace("_", "")
                .toLowerCase();
            if ("reward".equals(normalized)
                || "rewarded".equals(normalized)
                || "rewardedad".equals(normalized)
                || "rewardvideo".equals(normalized)) {
                adTypeEnum = AdFormat.RewardedAd;
            } else if ("interstitial".equals(normalized)
                || "interstitialad".equals(normalized)) {
                adTypeEnum = AdFormat.InterstitialAd;
            } else if ("splash".equals(normalized)
                || "splashad".equals(normalized)) {
                adTypeEnum = AdFormat.SplashAd;
            } else if ("nativefeed".equals(normalized)
                || "nativefeedad".equals(normalized)) {
                adTypeEnum = AdFormat.NativeFeedAd;
            } else if ("expressfeed".equals(normalized)
                || "expressfeedad".equals(normalized)) {
                adTypeEnum = AdFormat.ExpressFeedAd;
            } else if ("banner".equals(normalized)) {
                adTypeEnum = AdFormat.Banner;
            } else {
                try {
                    // This fallback uses the raw, unnormalised value, so it must match an AdFormat
                    // constant name exactly; otherwise adType stays null.
                    adTypeEnum = AdFormat.valueOf(adTypeValue);
                } catch (IllegalArgumentException ignored) {
                    adTypeEnum = null;
                }
            }
        }
        surfaceConfig.adType = adTypeEnum;
        // 设置surface类型（基于计算得出的surfaceType值）
        surfaceConfig.surfaceKind = SurfaceKinds.kindOf(surfaceType);
        // Returns whatever id DirichletRuntime assigns to the new session.
        return DirichletRuntime.getInstance().createSurfaceSession(
            surfaceId,
            module,
            surfaceClosedCallback,
            renderMark,
            surfaceConfig,
            adData
        );
    }
    
    public static boolean isActivityAlive(Activity activity) {
        // Null, finishing or destroyed activities count as not alive; isDestroyed requires API
        // level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
    
    /**
     * Returns the value of the first key present, even if it is JSON null; with no keys, or none
     * present, it returns null.
     */
    public static Object firstValue(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                return json.opt(key);
            }
        }
        return null;
    }
    
    public static boolean optFlag(JSONObject json, boolean defaultValue, String... keys) {
        Object value = firstValue(json, keys);
        // Accepts booleans, numbers (non-zero is true, e.g. 2 gives true) and the strings 1, 0,
        // true and false in any case; anything else, such as "yes", yields the default.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String text = String.valueOf(value).trim();
            if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }
    
    public static int optColor(JSONObject json, int defaultValue, String... keys) {
        Object value = firstValue(json, keys);
        // Numbers are used as ARGB ints directly, e.g. 0xFF000000 stored as a long becomes opaque
        // black after the int conversion.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value).trim();
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            if (text.startsWith("") || text.startsWith("")) {
                long color = Long.parseLong(text.substring(2), 16);
                return (int) color;
            }
            return Color.parseColor(text);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }
}
