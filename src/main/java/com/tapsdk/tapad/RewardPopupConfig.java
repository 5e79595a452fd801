/*
 * Holds the reward popup's display settings, each starting at a built-in default, and fills them
 * from JSON in two ways. parse is lenient: it reads the reward_popup_template object, copies
 * whichever keys are present, and on a read error stops while keeping the fields already set.
 * parseWithDefaults is strict: it starts from a copy of a given config or the defaults, accepts
 * only known top-level keys, range-checks every integer and bounds every path. It returns null on
 * the first violation rather than a partly applied result.
 */
package com.tapsdk.tapad;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardPopupConfig {

    /**
     * Allowed top-level keys for parseWithDefaults; any other key, including notification, rejects
     * the whole JSON.
     */
    public static final HashSet KNOWN_KEYS = new HashSet<>(Arrays.asList(
            "template_id", "popup_delay", "reward_dp_read_time",
            "bg_motion", "hand_motion", "turntable_time",
            "close_style", "select_close_module", "close_margin",
            "turntable_rotate_time", "turntable_stay_time",
            "reward_download_remain_time"));

    /**
     * Default background and hand animation JSON locations on the SDK's storage host, used until
     * bg_motion or hand_motion overrides them.
     */
    public static final String DEFAULT_BG_MOTION_PATH =
            TapAdUrls.buildUrl(TapAdUrls.ossHost, "/sdk_json/bg_motion.min.json");



    public static final String DEFAULT_HAND_MOTION_PATH =
            TapAdUrls.buildUrl(TapAdUrls.ossHost, "/sdk_json/hand_motion1.json");

    /**
     * parseWithDefaults accepts 1 to 5.
     */
    public int templateId = 1;
    /** 弹窗弹出延迟 */
    public int popupDelay = 1;
    /**
     * parseWithDefaults accepts 0 to 3600.
     */
    public int rewardDpReadTime = 15;
    /** 关闭模块：1 或 2 */
    public int closeModule = 1;
    /** module=1 时的关闭延迟，default 5 */
    public int closeDelay = 5;
    /** module=2 时的关闭延迟，default 10 */
    public int closeDelayModule2 = 10;
    /**
     * parseWithDefaults requires a trimmed, non-empty string of at most 2048 characters.
     */
    public String bgMotion = DEFAULT_BG_MOTION_PATH;
    /**
     * parseWithDefaults accepts 0 to 300.
     */
    public int turntableTime = 8;
    /**
     * 转盘转动时长。默认：2000。
     */
    public int turntableRotateTime = 2000;
    /**
     * 奖励展示停留时长。默认：1000。
     */
    public int turntableStayTime = 1000;
    /**
     * parse turns 0 into 1; parseWithDefaults accepts only 1 to 4.
     */
    public int closeStyle = 1;
    /**
     * parseWithDefaults accepts 0 to 200.
     */
    public int closeMargin = 20;
    /** 手势引导动画 JSON 地址（hand_motion） */
    public String handMotion = DEFAULT_HAND_MOTION_PATH;
    /**
     * parseWithDefaults accepts 0 to 300.
     */
    public int rewardDownloadRemainTime = 8;

    /**
     * 通知配置（notification），未下发时为 null。
     */
    public NotificationConfig notification = null;

    /**
     * 解析包含 reward_popup_template 的 JSON；JSON 无效或缺少该字段时返回 null，字段缺省用 default 值。
     */
    public static RewardPopupConfig parse(String modifyJson) {
        JSONObject obj;
        try {
            // Malformed JSON returns null before any config is built.
            obj = new JSONObject(modifyJson);
        } catch (JSONException e) {
            return null;
        }
        RewardPopupConfig config = new RewardPopupConfig();
        try {
            // A missing template returns null. A template key whose value is not an object makes
            // getJSONObject throw, and the catch then returns the all-default config.
            if (!obj.has("reward_popup_template")) return null;
            JSONObject template = obj.getJSONObject("reward_popup_template");
            // Fields are read in order, and the first failing getInt or getString, such as a
            // non-numeric template_id, jumps to the catch, so later keys keep their defaults even
            // if valid.
            if (template.has("template_id")) config.templateId = template.getInt("template_id");
            if (template.has("popup_delay")) config.popupDelay = template.getInt("popup_delay");
            if (template.has("reward_dp_read_time")) config.rewardDpReadTime = template.getInt("reward_dp_read_time");
            if (template.has("bg_motion")) config.bgMotion = template.getString("bg_motion");
            if (template.has("hand_motion")) config.handMotion = template.getString("hand_motion");
            if (template.has("turntable_time")) config.turntableTime = template.getInt("turntable_time");
            if (template.has("close_style")) config.closeStyle = template.getInt("close_style");
            // select_close_module: {module: 1|2, delay: N}
            if (template.has("select_close_module")) {
                JSONObject sub = template.getJSONObject("select_close_module");
                // The presence of select_close_module resets all three close fields. Any module
                // other than 2 becomes 1, and a delay of 0 means the default. For example,
                // {module: 2, delay: 0} gives closeDelayModule2 10, while {delay: 7} gives module
                // 1 with closeDelay 7 and closeDelayModule2 0.
                config.closeModule = 1;
                config.closeDelay = 5;
                config.closeDelayModule2 = 0;
                // Each sub-read has its own catch, so a bad module or delay falls back to 1 or 0
                // without aborting the outer parse.
                try { if (sub.has("module")) config.closeModule = sub.getInt("module"); } catch (Exception ignored) {}
                int parsedDelay = 0;
                try { if (sub.has("delay")) parsedDelay = sub.getInt("delay"); } catch (Exception ignored) {}
                if (config.closeModule == 2) {
                    config.closeDelayModule2 = parsedDelay == 0 ? 10 : parsedDelay;
                } else {
                    config.closeModule = 1;
                    config.closeDelay = parsedDelay == 0 ? 5 : parsedDelay;
                }
            }
            if (template.has("close_margin")) config.closeMargin = template.getInt("close_margin");
            if (template.has("turntable_rotate_time"))
                config.turntableRotateTime = template.getInt("turntable_rotate_time");
            if (template.has("turntable_stay_time"))
                config.turntableStayTime = template.getInt("turntable_stay_time");
            if (template.has("notification"))
                config.notification = NotificationConfig.fromJson(template.getJSONObject("notification"));
            if (template.has("reward_download_remain_time"))
                config.rewardDownloadRemainTime = template.getInt("reward_download_remain_time");
        } catch (Exception e) {
            // 容错：忽略解析异常，保留已解析的值
        }
        // Runs after the try, so a close_style of 0 becomes 1 even when a later field failed.
        if (config.closeStyle == 0) config.closeStyle = 1;
        return config;
    }

    public static RewardPopupConfig parseWithDefaults(String json, RewardPopupConfig defaults) {
        // Blank input, malformed JSON, an empty object and any unknown top-level key each yield
        // null.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }

        final JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (Exception e) {
            return null;
        }

        if (root.length() == 0) {
            return null;
        }

        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            if (!KNOWN_KEYS.contains(keys.next())) {
                return null;
            }
        }

        // Every field is copied from base into a fresh object, so defaults itself is never
        // modified; notification is shared by reference.
        RewardPopupConfig base = defaults != null ? defaults : new RewardPopupConfig();
        RewardPopupConfig result = new RewardPopupConfig();
        result.templateId = base.templateId;
        result.popupDelay = base.popupDelay;
        result.rewardDpReadTime = base.rewardDpReadTime;
        result.closeModule = base.closeModule;
        result.closeDelay = base.closeDelay;
        result.closeDelayModule2 = base.closeDelayModule2;
        result.bgMotion = base.bgMotion;
        result.turntableTime = base.turntableTime;
        result.turntableRotateTime = base.turntableRotateTime;
        result.turntableStayTime = base.turntableStayTime;
        result.closeStyle = base.closeStyle;
        result.closeMargin = base.closeMargin;
        result.notification = base.notification;
        result.handMotion = base.handMotion;
        result.rewardDownloadRemainTime = base.rewardDownloadRemainTime;

        Integer parsed;

        // Each present key must pass readBoundedInt; one failure discards all earlier overrides
        // and returns null.
        if (root.has("template_id")) {
            parsed = readBoundedInt(root, "template_id", 1, 5);
            if (parsed == null) return null;
            result.templateId = parsed;
        }
        if (root.has("popup_delay")) {
            parsed = readBoundedInt(root, "popup_delay", 0, 300);
            if (parsed == null) return null;
            result.popupDelay = parsed;
        }
        if (root.has("reward_dp_read_time")) {
            parsed = readBoundedInt(root, "reward_dp_read_time", 0, 3600);
            if (parsed == null) return null;
            result.rewardDpReadTime = parsed;
        }
        if (root.has("bg_motion")) {
            // opt returns the raw value, so a number or object here fails the instanceof check and
            // rejects the JSON; strings are trimmed before the length check.
            Object value = root.opt("bg_motion");
            String path = null;
            if (value instanceof String) {
                String trimmed = ((String) value).trim();
                if (!trimmed.isEmpty() && trimmed.length() <= 2048) {
                    path = trimmed;
                }
            }
            if (path == null) return null;
            result.bgMotion = path;
        }
        if (root.has("hand_motion")) {
            Object value = root.opt("hand_motion");
            String path = null;
            if (value instanceof String) {
                String trimmed = ((String) value).trim();
                if (!trimmed.isEmpty() && trimmed.length() <= 2048) {
                    path = trimmed;
                }
            }
            if (path == null) return null;
            result.handMotion = path;
        }
        if (root.has("turntable_time")) {
            parsed = readBoundedInt(root, "turntable_time", 0, 300);
            if (parsed == null) return null;
            result.turntableTime = parsed;
        }

        if (root.has("close_style")) {
            parsed = readBoundedInt(root, "close_style", 1, 4);
            if (parsed == null) return null;
            result.closeStyle = parsed;
        }

        if (root.has("close_margin")) {
            parsed = readBoundedInt(root, "close_margin", 0, 200);
            if (parsed == null) return null;
            result.closeMargin = parsed;
        }

        if (root.has("turntable_rotate_time")) {
            parsed = readBoundedInt(root, "turntable_rotate_time", 0, 60000);
            if (parsed == null) return null;
            result.turntableRotateTime = parsed;
        }
        if (root.has("turntable_stay_time")) {
            parsed = readBoundedInt(root, "turntable_stay_time", 0, 60000);
            if (parsed == null) return null;
            result.turntableStayTime = parsed;
        }
        if (root.has("reward_download_remain_time")) {
            parsed = readBoundedInt(root, "reward_download_remain_time", 0, 300);
            if (parsed == null) return null;
            result.rewardDownloadRemainTime = parsed;
        }
        if (root.has("select_close_module")) {
            JSONObject close = root.optJSONObject("select_close_module");
            // select_close_module must be an object with one or two keys, each being module or
            // delay.
            if (close == null || close.length() == 0 || close.length() > 2) {
                return null;
            }
            for (Iterator<String> keys = close.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"module".equals(key) && !"delay".equals(key)) {
                    return null;
                }
            }

            // The starting module follows the current config, with any value other than 2 treated
            // as 1.
            int module = result.closeModule == 2 ? 2 : 1;

            if (close.has("module")) {
                parsed = readBoundedInt(close, "module", 1, 2);
                if (parsed == null) return null;
                module = parsed;
            }

            // 未下发 delay 时沿用所选 module 对应的当前值
            int delay = module == 2 ? result.closeDelayModule2 : result.closeDelay;

            // Delay must be 0 to 300. For example, base module 1 with closeDelay 5 and input
            // {module: 2} gives module 2 with delay equal to the base closeDelayModule2 (10 by
            // default), and closeDelay stays 5.
            if (close.has("delay")) {
                parsed = readBoundedInt(close, "delay", 0, 300);
                if (parsed == null) return null;
                delay = parsed;
            }

            result.closeModule = module;
            if (module == 2) {
                result.closeDelayModule2 = delay;
            } else {
                result.closeDelay = delay;
            }
        }

        return result;
    }

    /**
     * Accepts only a JSON number with an integral value within [min, max]; a string such as "3", a
     * fraction such as 2.5, NaN or infinity each give null.
     */
    public static Integer readBoundedInt(JSONObject root, String key, int min, int max) {
        Object value = root.opt(key);
        if (!(value instanceof Number)) {
            return null;
        }
        Number number = (Number) value;
        double asDouble = number.doubleValue();
        long asLong = number.longValue();
        // Comparing doubleValue with longValue rejects fractions (2.5 versus 2) and values beyond
        // long range, where longValue saturates. Once the bounds pass, the int cast cannot
        // overflow.
        if (Double.isNaN(asDouble) || Double.isInfinite(asDouble)
                || asDouble != (double) asLong
                || asLong < min
                || asLong > max) {
            return null;
        }
        return (int) asLong;
    }
}
