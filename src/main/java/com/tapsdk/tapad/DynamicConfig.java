/*
 * Describes one dynamically configurable value: a non-blank key, a local default, a Parser that
 * turns a raw string into the typed value, and a Validator that says whether a raw string is
 * acceptable. Each static factory pairs a parse method with its matching check, so boolean, int
 * and long configs accept the strings their parser can map to a value. The string config accepts
 * any non-null string. On null input every parse method returns the supplied default rather than
 * throwing.
 */
package com.tapsdk.tapad;

/**
 * 描述单个动态配置项的元数据与解析规则。
 * <p>
 * 通过泛型确保类型安全，包含 key、默认值、解析器与校验器。
 *
 * @param <T> 配置值类型
 */
public final class DynamicConfig<T> {

    public final String key;
    public final T defaultValue;
    public final Parser<T> parser;
    public final Validator validator;

    public DynamicConfig(String key, T defaultValue, Parser<T> parser, Validator validator) {
        // Blank or whitespace-only keys are rejected here, so every built config has a usable
        // lookup key; defaultValue itself may be null.
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("dynamic config key must not be empty");
        }
        // Both strategies are required because a caller may invoke either one on any config
        // without a null check.
        if (parser == null || validator == null) {
            throw new IllegalArgumentException("dynamic config parser/validator must not be null");
        }
        this.key = key;
        this.defaultValue = defaultValue;
        this.parser = parser;
        this.validator = validator;
    }

    /**
     * 独立布尔开关。字段缺失或无法识别的值保持本地默认；
     * 真值字面量按 {@code true} 解释，空串和假值字面量按 {@code false} 解释。
     */
    public static DynamicConfig<Boolean> booleanConfig(String key, Boolean defaultValue) {
        return new DynamicConfig<>(key, defaultValue, DynamicConfig::parseBoolean, DynamicConfig::isBooleanLiteral);
    }

    /**
     * Boolean validator: after trimming, it accepts the blank string and the literals
     * 1/true/yes/on and 0/false/no/off, ignoring case for the words. For example " Yes " passes
     * while "2" and null fail, so parseBoolean never reaches its fallback for a value that passed
     * this check.
     */
    public static boolean isBooleanLiteral(String value) {
        if (value == null) return false;
        String candidate = value.trim();
        return candidate.isEmpty()
                || "1".equals(candidate) || "true".equalsIgnoreCase(candidate)
                || "yes".equalsIgnoreCase(candidate) || "on".equalsIgnoreCase(candidate)
                || "0".equals(candidate) || "false".equalsIgnoreCase(candidate)
                || "no".equalsIgnoreCase(candidate) || "off".equalsIgnoreCase(candidate);
    }

    /** 字符串配置。 */
    public static DynamicConfig<String> stringConfig(String key, String defaultValue) {
        // A null value gives the default and any other value, including the empty string, is kept
        // unchanged; the validator rejects only null.
        return new DynamicConfig<>(key, defaultValue,
                (value, def) -> value == null ? def : value,
                value -> value != null);
    }

    /** 整型配置。 */
    public static DynamicConfig<Integer> intConfig(String key, Integer defaultValue) {
        return new DynamicConfig<>(key, defaultValue, DynamicConfig::parseInt, DynamicConfig::isIntegerString);
    }

    /** 长整型配置。 */
    public static DynamicConfig<Long> longConfig(String key, Long defaultValue) {
        return new DynamicConfig<>(key, defaultValue, DynamicConfig::parseLong, DynamicConfig::isLongString);
    }

    /**
     * Null gives def, blank gives FALSE, and a recognised literal gives TRUE or FALSE; for example
     * "ON" yields TRUE and "maybe" yields def.
     */
    public static Boolean parseBoolean(String value, Boolean def) {
        if (value == null) {
            return def;
        }
        String candidate = value.trim();
        // Blank maps to false rather than to the default, which matches isBooleanLiteral accepting
        // blank as valid.
        if (candidate.isEmpty()) {
            return Boolean.FALSE;
        }
        if ("1".equals(candidate) || "true".equalsIgnoreCase(candidate)
                || "yes".equalsIgnoreCase(candidate) || "on".equalsIgnoreCase(candidate)) {
            return Boolean.TRUE;
        }
        if ("0".equals(candidate) || "false".equalsIgnoreCase(candidate)
                || "no".equalsIgnoreCase(candidate) || "off".equalsIgnoreCase(candidate)) {
            return Boolean.FALSE;
        }
        return def;
    }

    /**
     * The value is trimmed first; null, blank or unparseable input returns def, for example "12a"
     * or "3000000000", which overflows int.
     */
    public static Integer parseInt(String value, Integer def) {
        if (value == null) return def;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return def;
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ignore) {
            return def;
        }
    }

    /**
     * Same rules as parseInt but with the 64-bit range, so "3000000000" parses here.
     */
    public static Long parseLong(String value, Long def) {
        if (value == null) return def;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return def;
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException ignore) {
            return def;
        }
    }

    /**
     * Uses the same trim-and-parse path as parseInt but returns only whether parsing succeeds;
     * blank is invalid.
     */
    public static boolean isIntegerString(String value) {
        if (value == null || value.trim().isEmpty()) return false;
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLongString(String value) {
        if (value == null || value.trim().isEmpty()) return false;
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Receives the raw string, which may be null, together with the config's default to fall back
     * on.
     */
    public interface Parser<T> {
        T parse(String value, T defaultValue);
    }

    public interface Validator {
        boolean validate(String value);
    }
}
