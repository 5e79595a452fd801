/*
 * Holds the reward-video fallback settings, plus static helpers that read loosely typed JSON
 * values. parseRewardCapsule picks out the JSON object that carries the settings from a response
 * body. parseNetworkSet and parseBoolean turn raw field values into an upper-case network set and
 * a flag. createDefault builds a disabled configuration with four networks.
 */
package com.tapsdk.tapad;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 激励视频兜底配置信息类
 * 包含是否启用、倒计时秒数、样式变体以及允许的广告网络
 */
public final class AdSettings {
    // 是否启用
    public final boolean enabled;
    // 倒计时秒数
    public final double timeoutSeconds;
    // 样式变体
    public final String slotType;
    // 允许的广告网络集合
    public final Set<String> allowedNetworks;

    /**
     * 解析网络集合（兼容JSONArray/String/其他对象）。
     *
     * @param raw 原始网络列表数据
     * @return 解析后的网络名称集合，自动去除空字符串、大写转换、去重，并移除null值
     */
    public static Set<String> parseNetworkSet(Object raw) {
        final Set<String> parsed = new HashSet<>();
        // JSON null is treated like Java null and gives an empty set.
        if (raw == null || raw == JSONObject.NULL) {
            return parsed;
        }

        if (raw instanceof JSONArray) {
            final JSONArray array = (JSONArray) raw;
            for (int i = 0; i < array.length(); i++) {
                // 空值转换为空字符串，避免NullPointerException
                final String network = String.valueOf(array.opt(i) == null ? "" : array.opt(i));
                // Locale.US keeps upper-casing the same on devices whose locale has its own case
                // rules, such as Turkish dotted i.
                final String normalized = network.trim().toUpperCase(Locale.US);
                if (!normalized.isEmpty()) {
                    parsed.add(normalized);
                }
            }
            return parsed;
        }

        // A string is tried as a JSON array first, then as a comma list. For example, the text
        // ["csj"," gdt "] gives {CSJ, GDT}, and csj, gdt is not an array, so it is split on commas
        // and also gives {CSJ, GDT}.
        if (raw instanceof String) {
            final String text = (String) raw;
            try {
                final JSONArray array = new JSONArray(text);
                // The parsed array re-enters this method and takes the JSONArray branch.
                return parseNetworkSet(array);
            } catch (Exception ignore) {
                final String[] values = text.split(",");
                for (String value : values) {
                    // 空值转换为空字符串，避免NullPointerException
                    final String normalized = String.valueOf(value == null ? "" : value).trim().toUpperCase(Locale.US);
                    if (!normalized.isEmpty()) {
                        parsed.add(normalized);
                    }
                }
                return parsed;
            }
        }

        // Any other object becomes a single entry from its string form; for example, the number 5
        // gives {"5"}.
        final String normalized = String.valueOf(raw).trim().toUpperCase(Locale.US);
        if (!normalized.isEmpty()) {
            parsed.add(normalized);
        }
        return parsed;
    }

    /**
     * 解析任意对象的布尔语义值。
     * 支持Boolean、数字（非0为true）以及字符串（"1"/"TRUE"/"YES"/"Y"/"ON"为true，"0"/"FALSE"/"NO"/"N"/"OFF"为false）。
     *
     * @param raw 待解析的原始值
     * @return 解析后的布尔值，无法识别时默认返回false
     */
    public static boolean parseBoolean(Object raw) {
        if (raw == null || raw == JSONObject.NULL) {
            return false;
        }
        if (raw instanceof Boolean) {
            return (Boolean) raw;
        }
        if (raw instanceof Number) {
            // Only the integer part counts, so 0.5 becomes 0 and gives false, while -1 gives true.
            return ((Number) raw).intValue() != 0;
        }
        final String text = String.valueOf(raw).trim().toUpperCase(Locale.US);
        if ("1".equals(text) || "TRUE".equals(text) || "YES".equals(text) || "Y".equals(text) || "ON".equals(text)) {
            return true;
        }
        if ("0".equals(text) || "FALSE".equals(text) || "NO".equals(text) || "N".equals(text) || "OFF".equals(text)) {
            return false;
        }
        // Unrecognized text ends up with the same false result as the explicit false words.
        return false;
    }

    /**
     * 解析JSON对象，支持直接传入JSONObject或JSON字符串两种形式。
     *
     * @param source JSON对象或JSON字符串
     * @return 解析后的JSONObject，如果输入为null、为空字符串或解析失败则返回null
     */
    public static JSONObject parseJsonObject(Object source) {
        if (source instanceof JSONObject) {
            // A JSONObject comes back as the same instance.
            return (JSONObject) source;
        }
        if (source instanceof String && !((String) source).isEmpty()) {
            try {
                return new JSONObject((String) source);
            } catch (Exception ignore) {
            }
        }
        // Malformed JSON, an empty string and any source that is neither a String nor a JSONObject
        // all give null.
        return null;
    }

    /**
     * 创建默认配置。
     *
     * @return 默认的AdSettings对象，包含禁用状态、30秒倒计时、变体"A"和默认允许的广告网络列表
     */
    public static AdSettings createDefault() {
        final Set<String> defaultNetworks = new HashSet<>();
        defaultNetworks.add("CSJ");
        defaultNetworks.add("GDT");
        defaultNetworks.add("IQY");
        defaultNetworks.add("BD");
        return new AdSettings(false, 30.0, "A", defaultNetworks);
    }

    /**
     * 从响应 JSON 中解析激励视频兜底配置。
     *
     * 兼容三种格式：
     * 1) 非标准响应：顶层字段直接带 enable/countdown_seconds/variant/adn_allowlist
     * 2) 标准 backend 响应：reward_video_fallback_capsule 对象
     * 3) 标准 backend 响应：reward_video_fallback_capsule JSON 字符串
     */
    public static JSONObject parseRewardCapsule(String body) {
        final JSONObject root = parseJsonObject(body);
        if (root == null) return null;

        // The capsule field may be a nested object or a JSON string, and both go through
        // parseJsonObject; a capsule string that fails to parse falls through to the top-level
        // check below.
        final JSONObject explicitCapsule = parseJsonObject(root.opt("reward_video_fallback_capsule"));
        if (explicitCapsule != null) {
            // When the capsule is present it wins, even if the root also has top-level fallback
            // fields.
            return explicitCapsule;
        }

        // 仅在顶层声明了 reward fallback 配置字段时才回传，避免非标准格式误触发兜底。
        final boolean hasTopLevelFallbackFields =
                root.has("enable")
                        || root.has("reward_capsule_enable")
                        || root.has("countdown_seconds")
                        || root.has("variant")
                        || root.has("adn_allowlist");
        // When any of the five keys exists, the whole root object is returned, unrelated fields
        // included.
        return hasTopLevelFallbackFields ? root : null;
    }

    /**
     * The set is stored as given, so later changes the caller makes to it show up here.
     */
    public AdSettings(boolean enabled, double timeoutSeconds, String slotType, Set<String> allowedNetworks) {
        this.enabled = enabled;
        this.timeoutSeconds = timeoutSeconds;
        this.slotType = slotType;
        this.allowedNetworks = allowedNetworks;
    }

}
