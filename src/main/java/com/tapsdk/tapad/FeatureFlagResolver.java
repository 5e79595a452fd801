/*
 * Resolves boolean feature flags from the string map in ConfigValues and, when a value is
 * recognized, reports the use through FeatureSet.send. create turns null inputs into defaults. It
 * returns the shared DISABLED instance if either side is off, a new enabled instance if either
 * side has content, and otherwise the shared ENABLED instance.
 */
package com.tapsdk.tapad;

/**
 * 特性开关决策器：根据配置求出开关值，并在识别出开关值时触发使用上报。
 */
public final class FeatureFlagResolver {

    public final FeatureSet config;
    public final ConfigValues settings;
    public final boolean enabled;

    public FeatureFlagResolver(FeatureSet config, ConfigValues settings, boolean enabled) {
        this.config = config;
        this.settings = settings;
        this.enabled = enabled;
    }

    /** 由配置与开关值构造决策器；任一方未启用时返回禁用实例，两者均无内容时返回默认启用实例。 */
    public static FeatureFlagResolver create(FeatureSet config,
                                             ConfigValues settings) {
        // Null inputs fall back to the empty feature set and the default values before the enabled
        // checks.
        if (config == null) config = FeatureSet.EMPTY;
        if (settings == null) settings = ConfigValues.DEFAULT;

        if (!config.enabled || !settings.enabled) {
            return DISABLED;
        }

        if (!config.features.isEmpty() || !settings.values.isEmpty()) {
            return new FeatureFlagResolver(config, settings, true);
        }

        return ENABLED;
    }

    public static final FeatureFlagResolver ENABLED =
            new FeatureFlagResolver(FeatureSet.EMPTY, ConfigValues.DEFAULT, true);

    public static final FeatureFlagResolver DISABLED =
            new FeatureFlagResolver(FeatureSet.DISABLED, ConfigValues.DISABLED, false);

    /**
     * 求值 + 使用上报一步完成：
     * <ol>
     *   <li>解析特性开关值（trim 后比较，不区分大小写；缺失或不认识的值回退到默认 {@code defaultOn}，且不上报）</li>
     *   <li>识别出开关值时调用 {@link FeatureSet#send(String, String, FeatureSet.Sender)} 进行使用上报</li>
     * </ol>
     *
     * @param feature     feature 标识
     * @param defaultOn   feature 缺失时的回退值
     * @param trackUrlKey 使用上报路由键
     * @param sender      上报实现
     * @return 实际生效的开关值
     */
    public boolean resolveFlag(String feature,
                               boolean defaultOn,
                               String trackUrlKey,
                               FeatureSet.Sender sender) {
        boolean result;

        String raw;
        // The map is read only when this resolver is enabled, the feature is non-null and the
        // settings are enabled, so DISABLED always returns defaultOn.
        if (enabled && feature != null && settings.enabled) {
            raw = settings.values.get(feature);
        } else {
            raw = null;
        }

        if (raw == null) {
            return defaultOn;
        }
        // For example, " YES " trims to "YES" and resolves to true with a report; "" resolves to
        // false and is reported; "maybe" returns defaultOn with no report.
        String normalized = raw.trim();
        if ("true".equalsIgnoreCase(normalized) || "1".equals(normalized)
                || "yes".equalsIgnoreCase(normalized) || "on".equalsIgnoreCase(normalized)) {
            result = true;
        } else if (normalized.isEmpty() || "false".equalsIgnoreCase(normalized)
                || "0".equals(normalized) || "no".equalsIgnoreCase(normalized)
                || "off".equalsIgnoreCase(normalized)) {
            result = false;
        } else {
            return defaultOn;
        }

        // Only recognized values reach this report; missing and unrecognized values return
        // earlier.
        config.send(feature, trackUrlKey, sender);

        return result;
    }

    public static FeatureFlagResolver defaultInstance() {
        return ENABLED;
    }
}
