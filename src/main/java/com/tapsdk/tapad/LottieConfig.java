/*
 * Turns a JSON object into a fixed set of display options for a Lottie animation overlay. The
 * static parse method reads the keys named by the KEY_ constants and fills a Builder with
 * defaulted or clamped values. It then hands the Builder to the constructor, which copies each
 * Builder field into a public final field. parse returns null instead of a config when the feature
 * is disabled, when the URL is missing or empty, or when any exception is thrown, so callers must
 * check for null.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

/**
 * Lottie 动画配置
 */
public final class LottieConfig {

    /**
     * JSON key names as they appear in the incoming object; parse reads only these eleven.
     */
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LOTTIE_URL = "lottie_url";
    private static final String KEY_LOOP = "loop";
    private static final String KEY_SHOW_DELAY_MS = "show_delay_ms";
    private static final String KEY_AUTO_DISMISS_MS = "auto_dismiss_ms";
    private static final String KEY_FULLSCREEN = "fullscreen";
    private static final String KEY_CORNER_POSITION = "corner_position";
    private static final String KEY_OFFSET_X_DP = "offset_x_dp";
    private static final String KEY_OFFSET_Y_DP = "offset_y_dp";
    private static final String KEY_PAUSE_VIDEO_ON_SHOW = "pause_video_on_show";
    private static final String KEY_DISMISS_ON_CLICK = "dismiss_on_click";

    /** 是否启用该配置 */
    public final boolean enabled;

    /** Lottie JSON 资源 URL */
    public final String lottieUrl;

    /** 是否循环播放 */
    public final boolean loop;

    /** 展示延迟，单位毫秒 */
    public final long showDelayMs;

    /** 自动消失时间，单位毫秒 */
    public final long autoDismissMs;

    /** 是否全屏渲染 */
    public final boolean fullscreen;

    /** 角落位置：1=top_left, 2=top_right, 3=bottom_left, 4=bottom_right */
    public final int cornerPosition;

    /** X 方向偏移（dp） */
    public final int offsetXDp;

    /** Y 方向偏移（dp） */
    public final int offsetYDp;

    /** X 方向角度限制，默认 120 */
    public final int xDegreeLimit;

    /** Y 方向角度限制，默认 120 */
    public final int yDegreeLimit;

    /** 展示时是否暂停视频 */
    public final boolean pauseVideoOnShow;

    /** 点击 Lottie 是否关闭 */
    public final boolean dismissOnClick;

    /**
     * Copies the Builder's values one to one without any checks; all clamping and defaulting
     * happens in parse before this point.
     */
    public LottieConfig(Builder builder) {
        enabled = builder.enabled;
        lottieUrl = builder.lottieUrl;
        loop = builder.loop;
        showDelayMs = builder.showDelayMs;
        autoDismissMs = builder.autoDismissMs;
        fullscreen = builder.fullscreen;
        cornerPosition = builder.cornerPosition;
        offsetXDp = builder.offsetXDp;
        offsetYDp = builder.offsetYDp;
        xDegreeLimit = builder.xDegreeLimit;
        yDegreeLimit = builder.yDegreeLimit;
        pauseVideoOnShow = builder.pauseVideoOnShow;
        dismissOnClick = builder.dismissOnClick;
    }

    /**
     * 解析 JSON 配置；解析失败、enabled=false 或 lottie_url 为空时返回 null
     */
    public static LottieConfig parse(JSONObject json) {
        try {
            // A missing "enabled" key counts as false, so a config must opt in explicitly.
            boolean enabled = json.optBoolean(KEY_ENABLED, false);
            if (!enabled) {
                return null;
            }
            // A missing URL yields null, and an empty string is rejected too, so no config is
            // built without something to load.
            String url = json.optString(KEY_LOTTIE_URL, null);
            if (url == null || url.isEmpty()) {
                return null;
            }
            Builder builder = new Builder();
            // Every returned config has enabled set to true, because the disabled case has already
            // returned.
            builder.enabled = true;
            builder.lottieUrl = url;
            // loop and dismiss_on_click default to true when absent, while fullscreen and
            // pause_video_on_show default to false.
            builder.loop = json.optBoolean(KEY_LOOP, true);
            // Negative durations are clamped to 0, so show_delay_ms of -500 becomes 0; 0 is also
            // the value used when the key is absent.
            builder.showDelayMs = Math.max(0L, json.optLong(KEY_SHOW_DELAY_MS, 0L));
            builder.autoDismissMs = Math.max(0L, json.optLong(KEY_AUTO_DISMISS_MS, 0L));
            builder.fullscreen = json.optBoolean(KEY_FULLSCREEN, false);
            // A missing key falls back to "bottom_right". Matching ignores case, so "TOP_LEFT"
            // gives 1, and any unrecognised name also maps to 4.
            String corner = json.optString(KEY_CORNER_POSITION, "bottom_right");
            if (corner != null) {
                switch (corner.toLowerCase()) {
                    case "top_left":
                        builder.cornerPosition = 1;
                        break;
                    case "top_right":
                        builder.cornerPosition = 2;
                        break;
                    case "bottom_right":
                        builder.cornerPosition = 4;
                        break;
                    case "bottom_left":
                        builder.cornerPosition = 3;
                        break;
                    default:
                        builder.cornerPosition = 4;
                        break;
                }
            }
            int offsetX = json.optInt(KEY_OFFSET_X_DP, 0);
            int offsetY = json.optInt(KEY_OFFSET_Y_DP, 0);
            // Negative offsets become 0, so offset_x_dp of -8 yields 0 while 12 stays 12.
            builder.offsetXDp = Math.max(0, offsetX);
            builder.offsetYDp = Math.max(0, offsetY);
            builder.pauseVideoOnShow = json.optBoolean(KEY_PAUSE_VIDEO_ON_SHOW, false);
            builder.dismissOnClick = json.optBoolean(KEY_DISMISS_ON_CLICK, true);
            return new LottieConfig(builder);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Carries values from parse to the constructor. Its fields are private and it has no setters,
     * so only code inside LottieConfig can fill it.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        private boolean enabled = true;
        private String lottieUrl;
        private boolean loop = true;
        private long showDelayMs = 0L;
        private long autoDismissMs = 0L;
        private boolean fullscreen = false;
        /** bottom_right=4, bottom_left=3, top_right=2, top_left=1 */
        private int cornerPosition = 4;
        private int offsetXDp = 0;
        private int offsetYDp = 0;
        /**
         * parse never reads the degree limits, so every parsed config carries 120 for both.
         */
        private int xDegreeLimit = 120;
        private int yDegreeLimit = 120;
        private boolean pauseVideoOnShow = false;
        private boolean dismissOnClick = true;
    }
}
