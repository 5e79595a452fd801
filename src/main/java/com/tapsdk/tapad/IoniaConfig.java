/*
 * Builds an immutable set of Ionia settings and serializes request packets from it. fromConfig
 * merges three sources in priority order: explicit TapAdConfig values, a JSON blob stored as a
 * dynamic parameter, and single dynamic parameters. It fills an IoniaConfigBuilder, and the
 * constructor then swaps nulls for empty strings or built-in defaults. encodePacket writes a
 * binary packet from the finished fields. The static helpers parse unsigned numbers, read lenient
 * boolean flags and write escaped JSON strings.
 */
package com.tapsdk.tapad;

import org.json.JSONObject;

/**
 * Ionia 触发出站的不可变配置视图。
 */
public final class IoniaConfig {

    /**
     * Key names used to look up the flags and size limit inside the JSON blob, taken from the
     * matching ConfigKeys entries.
     */
    public static final String identityEnabledKey = ConfigKeys.ioniaIdentityEnabled.key;
    public static final String resolveEnabledKey = ConfigKeys.ioniaResolveEnabled.key;
    public static final String enrichEnabledKey = ConfigKeys.ioniaEnrichEnabled.key;
    public static final String sizeLimitKey = ConfigKeys.sizeLimit.key;

    /**
     * Used by the constructor whenever the merged value for the matching field is null or empty.
     */
    public static final String defaultBaseUrl = (String) ConfigKeys.ioniaBaseUrl.defaultValue;
    public static final String defaultResolvePath = (String) ConfigKeys.ioniaResolvePath.defaultValue;
    public static final String defaultEnrichPath = (String) ConfigKeys.ioniaEnrichPath.defaultValue;
    public static final String defaultAssetPath = (String) ConfigKeys.ioniaAssetPath.defaultValue;
    public static final String defaultModuleName = (String) ConfigKeys.ioniaModuleName.defaultValue;

    public final String ioniaBaseUrl;
    public final String ioniaResolvePath;
    public final String ioniaEnrichPath;
    public final String ioniaAssetPath;
    public final String ioniaModuleName;
    public final boolean identityEnabled;
    public final boolean resolveEnabled;
    public final boolean enrichEnabled;
    public final long sizeLimit;
    public final String sdkVersion;
    public final String buildHash;
    public final String mediaId;
    public final String accessKey;
    public final String accessSecret;
    public final String packageName;
    public final String channel;

    /**
     * Copies the builder: identity fields become "" when null, and the five Ionia URL and path
     * fields fall back to their ConfigKeys defaults when null or empty.
     */
    public IoniaConfig(IoniaConfigBuilder builder) {
        mediaId = nullToEmpty(IoniaConfigBuilder.getMediaId(builder));
        sizeLimit = IoniaConfigBuilder.getSizeLimit(builder);
        sdkVersion = nullToEmpty(IoniaConfigBuilder.getSdkVersion(builder));
        buildHash = nullToEmpty(IoniaConfigBuilder.getBuildHash(builder));
        accessKey = nullToEmpty(IoniaConfigBuilder.getAccessKey(builder));
        accessSecret = nullToEmpty(IoniaConfigBuilder.getAccessSecret(builder));
        packageName = nullToEmpty(IoniaConfigBuilder.getPackageName(builder));
        channel = nullToEmpty(IoniaConfigBuilder.getChannel(builder));
        ioniaBaseUrl = valueOrDefault(IoniaConfigBuilder.getIoniaBaseUrl(builder), defaultBaseUrl);
        ioniaResolvePath = valueOrDefault(IoniaConfigBuilder.getIoniaResolvePath(builder), defaultResolvePath);
        ioniaEnrichPath = valueOrDefault(IoniaConfigBuilder.getIoniaEnrichPath(builder), defaultEnrichPath);
        ioniaAssetPath = valueOrDefault(IoniaConfigBuilder.getIoniaAssetPath(builder), defaultAssetPath);
        ioniaModuleName = valueOrDefault(IoniaConfigBuilder.getIoniaModuleName(builder), defaultModuleName);
        identityEnabled = IoniaConfigBuilder.isIdentityEnabled(builder);
        resolveEnabled = IoniaConfigBuilder.isResolveEnabled(builder);
        enrichEnabled = IoniaConfigBuilder.isEnrichEnabled(builder);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Only null or zero length counts as missing; a value of only spaces is kept as given.
     */
    public static String valueOrDefault(String value, String fallback) {
        return (value == null || value.length() == 0) ? fallback : value;
    }

    /**
     * Builds a config for the given TapAdConfig, which may be null, with each value falling back
     * to the dynamic parameter store.
     */
    public static IoniaConfig fromConfig(TapAdConfig config) {
        DynamicParamStore params = DynamicParamStore.getInstance();
        String configJson = params.readDynamicParam(ConfigKeys.ioniaConfigJson);
        JsonFlagReader flags;
        // A blank JSON blob, or one that fails to parse, yields a reader with no JSON, so every
        // flag uses its own dynamic parameter.
        if (configJson != null && configJson.trim().length() != 0) {
            try {
                flags = new JsonFlagReader(new JSONObject(configJson));
            } catch (Throwable e) {
                flags = new JsonFlagReader(null);
            }
        } else {
            flags = new JsonFlagReader(null);
        }

        // Each flag is read from the JSON blob if the key is present, otherwise from its own
        // dynamic parameter.
        boolean identityFlag = flags.readFlag(
                identityEnabledKey,
                params.readDynamicParam(ConfigKeys.ioniaIdentityEnabled)
        );
        boolean resolveFlag = flags.readFlag(
                resolveEnabledKey,
                params.readDynamicParam(ConfigKeys.ioniaResolveEnabled)
        );
        boolean enrichFlag = flags.readFlag(
                enrichEnabledKey,
                params.readDynamicParam(ConfigKeys.ioniaEnrichEnabled)
        );
        IoniaConfigBuilder builder = new IoniaConfigBuilder();
        // An explicit non-null Boolean in TapAdConfig overrides both dynamic sources.
        builder.identityEnabled = booleanOrDefault(
                config != null ? config.ioniaIdentityEnabled : null,
                identityFlag
        );
        builder.resolveEnabled = booleanOrDefault(
                config != null ? config.ioniaResolveEnabled : null,
                resolveFlag
        );
        builder.enrichEnabled = booleanOrDefault(
                config != null ? config.ioniaEnrichEnabled : null,
                enrichFlag
        );

        String ioniaBaseUrl = config != null ? config.ioniaBaseUrl : null;
        String dynamicBaseUrl = params.readDynamicParam(ConfigKeys.ioniaBaseUrl);
        // A config string that is null or blank after trimming gives way to the dynamic parameter;
        // if that is also null or empty, the constructor uses the default.
        builder.ioniaBaseUrl = ioniaBaseUrl == null || ioniaBaseUrl.trim().length() == 0
                ? dynamicBaseUrl
                : ioniaBaseUrl;

        String ioniaResolvePath = config != null ? config.ioniaResolvePath : null;
        String dynamicResolvePath = params.readDynamicParam(ConfigKeys.ioniaResolvePath);
        builder.ioniaResolvePath = ioniaResolvePath == null || ioniaResolvePath.trim().length() == 0
                ? dynamicResolvePath
                : ioniaResolvePath;

        String ioniaEnrichPath = config != null ? config.ioniaEnrichPath : null;
        String dynamicEnrichPath = params.readDynamicParam(ConfigKeys.ioniaEnrichPath);
        builder.ioniaEnrichPath = ioniaEnrichPath == null || ioniaEnrichPath.trim().length() == 0
                ? dynamicEnrichPath
                : ioniaEnrichPath;

        String ioniaAssetPath = config != null ? config.ioniaAssetPath : null;
        String dynamicAssetPath = params.readDynamicParam(ConfigKeys.ioniaAssetPath);
        builder.ioniaAssetPath = ioniaAssetPath == null || ioniaAssetPath.trim().length() == 0
                ? dynamicAssetPath
                : ioniaAssetPath;

        String ioniaModuleName = config != null ? config.ioniaModuleName : null;
        String dynamicModuleName = params.readDynamicParam(ConfigKeys.ioniaModuleName);
        builder.ioniaModuleName = ioniaModuleName == null || ioniaModuleName.trim().length() == 0
                ? dynamicModuleName
                : ioniaModuleName;

        String sizeValue;
        Object rawSize;
        // The size limit from the JSON blob is taken as text whatever its JSON type, and a JSON
        // null counts as absent.
        if (flags.json != null && flags.json.has(sizeLimitKey)
                && (rawSize = flags.json.opt(sizeLimitKey)) != null && rawSize != JSONObject.NULL) {
            sizeValue = String.valueOf(rawSize);
        } else {
            sizeValue = null;
        }
        Long parsedSize = null;
        if (sizeValue != null) {
            String trimmed = sizeValue.trim();
            if (trimmed.length() != 0) {
                try {
                    // Signed parse first; "123" gives 123, while text that is too large or not a
                    // number goes to the unsigned parse, and if that also fails the
                    // dynamic-parameter path below is used.
                    parsedSize = Long.parseLong(trimmed);
                } catch (NumberFormatException ignored) {
                    // Values outside the signed range fall back to the unsigned parse.
                    parsedSize = parseUnsignedLongOrNull(trimmed);
                }
            }
        }
        long sizeLimit;
        if (parsedSize != null) {
            sizeLimit = parsedSize;
        } else {
            DynamicConfig<Long> sizeKey = ConfigKeys.sizeLimit;
            // This starting value equals the builder's default of 0x3FFFFFF; the parameter's own
            // parser may replace it.
            Long value = 67108863L;
            if (sizeKey != null) {
                String raw = params.get(sizeKey.key);
                try {
                    value = sizeKey.parser.parse(raw, value);
                } catch (Throwable ignored) {
                }
                // When the validator accepts the raw value, the read is reported once per key
                // through the monitor.
                boolean present = false;
                try {
                    present = sizeKey.validator.validate(raw);
                } catch (Throwable ignored) {
                }
                if (present) {
                    String readKey = sizeKey.key;
                    if (readKey != null) {
                        AdSdkCore sdk = AdSdkCore.getInstance();
                        sdk.monitor.onceReporter.reportOnce(readKey, "dynamic_param_read", new DynamicParamReadTask(sdk));
                    }
                }
            }
            sizeLimit = (Long) value;
            String override = null;
            if (sizeLimitKey != null) {
                String stored;
                boolean found = false;
                // The raw stored value is read under a lock on the shared params map and reported
                // once when found.
                synchronized (params.params) {
                    stored = (String) params.params.get(sizeLimitKey);
                    if (stored != null) {
                        found = true;
                    }
                }
                if (found) {
                    AdSdkCore sdk = AdSdkCore.getInstance();
                    sdk.monitor.onceReporter.reportOnce(sizeLimitKey, "dynamic_param_read", new DynamicParamReadTask(sdk));
                }
                if (stored != null) {
                    override = stored;
                }
            }
            if (override != null) {
                String trimmed = override.trim();
                // The stored raw value is used only when the parsed limit is still the 67108863
                // default and the text parses as unsigned digits.
                if (trimmed.length() != 0 && sizeLimit == 67108863L) {
                    Long dynamic = parseUnsignedLongOrNull(trimmed);
                    if (dynamic != null) {
                        sizeLimit = dynamic;
                    }
                }
            }
        }
        builder.sizeLimit = sizeLimit;

        // The SDK version and build hash are fixed constants, and mediaId is filled only when a
        // config is given; packageName, channel and the credentials are left to the constructor.
        builder.sdkVersion = "5.1.2.4";
        builder.buildHash = "e7423fbac";
        if (config != null) {
            builder.mediaId = String.valueOf(config.mMediaId);
        }
        return new IoniaConfig(builder);
    }

    public static final class IoniaConfigBuilder {
        public String ioniaModuleName;
        public String buildHash;
        public String packageName;
        public String sdkVersion;
        public String accessSecret;
        public String ioniaBaseUrl;
        public String mediaId;
        public String ioniaEnrichPath;
        public String accessKey;
        public String ioniaResolvePath;
        public boolean enrichEnabled;
        public boolean resolveEnabled;
        public boolean identityEnabled;
        public String ioniaAssetPath;
        /**
         * The default size limit, 0x3FFFFFF, has bit 0 set, which encodePacket reads as a flag.
         */
        public long sizeLimit = 0x3FFFFFFL;
        public String channel;

        public static String getSdkVersion(IoniaConfigBuilder b) {
            return b.sdkVersion;
        }

        public static String getBuildHash(IoniaConfigBuilder b) {
            return b.buildHash;
        }

        public static String getAccessKey(IoniaConfigBuilder b) {
            return b.accessKey;
        }

        public static String getAccessSecret(IoniaConfigBuilder b) {
            return b.accessSecret;
        }

        public static String getIoniaBaseUrl(IoniaConfigBuilder b) {
            return b.ioniaBaseUrl;
        }

        public static String getIoniaResolvePath(IoniaConfigBuilder b) {
            return b.ioniaResolvePath;
        }

        public static String getIoniaEnrichPath(IoniaConfigBuilder b) {
            return b.ioniaEnrichPath;
        }

        public static String getIoniaAssetPath(IoniaConfigBuilder b) {
            return b.ioniaAssetPath;
        }

        public static String getIoniaModuleName(IoniaConfigBuilder b) {
            return b.ioniaModuleName;
        }

        public static boolean isIdentityEnabled(IoniaConfigBuilder b) {
            return b.identityEnabled;
        }

        public static boolean isResolveEnabled(IoniaConfigBuilder b) {
            return b.resolveEnabled;
        }

        public static boolean isEnrichEnabled(IoniaConfigBuilder b) {
            return b.enrichEnabled;
        }

        public static long getSizeLimit(IoniaConfigBuilder b) {
            return b.sizeLimit;
        }

        public static String getPackageName(IoniaConfigBuilder b) {
            return b.packageName;
        }

        public static String getMediaId(IoniaConfigBuilder b) {
            return b.mediaId;
        }

        public static String getChannel(IoniaConfigBuilder b) {
            return b.channel;
        }
    }

    /**
     * Writes the packet fields in a fixed order: an empty leading string, the event flag, key id,
     * timestamp, credentials, package name, channel, the length-prefixed payload, the filter id,
     * the variance value and the enrich path. Readers must use the same order.
     */
    public final byte[] encodePacket(
            int eventFlag,
            int aesKeyId,
            long unixTimestampSeconds,
            byte[] payload,
            String filterId,
            long sessionVarianceA
    ) {
        // A null payload is written as a zero length with no body bytes.
        byte[] body = payload != null ? payload : new byte[0];
        // Bit 0 of sizeLimit controls whether the access key and secret are written: 0x3FFFFFF
        // ends in 1, so both are included; an even limit writes two empty strings instead.
        boolean attach = ((sizeLimit >>> 0) & 1L) == 1L;
        String key = attach ? accessKey : "";
        String secret = attach ? accessSecret : "";
        ByteWriter w = new ByteWriter(0)
            .writeString("")
            .writeInt(eventFlag)
            .writeInt(aesKeyId)
            .writeLong(unixTimestampSeconds)
            .writeString(key)
            .writeString(secret)
            .writeString(packageName)
            .writeString(channel);
        // The payload length is written first, then the raw bytes are copied straight into the
        // writer's buffer at its position, and position is advanced by hand to match.
        w.writeInt(body.length);
        w.ensureCapacity(body.length);
        System.arraycopy(body, 0, w.buffer, w.position, body.length);
        w.position += body.length;
        ByteWriter tail = w.writeString(filterId)
            .writeLong(sessionVarianceA)
            .writeString(ioniaEnrichPath);
        // The buffer may be larger than what was written, so only the first position bytes are
        // copied out.
        int totalLen = tail.position;
        byte[] out = new byte[totalLen];
        System.arraycopy(tail.buffer, 0, out, 0, totalLen);
        return out;
    }

    public static final class JsonFlagReader {
        public final JSONObject json;

        public JsonFlagReader(JSONObject json) {
            this.json = json;
        }

        /**
         * A missing key or missing JSON returns the fallback, but a key that is present with a
         * JSON null returns false. Numbers are true when non-zero, and text is true only for "1"
         * or "true" in any case after trimming, so " TRUE " is true and "yes" is false.
         */
        public final boolean readFlag(String key, boolean fallback) {
            if (json == null || !json.has(key)) {
                return fallback;
            }
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                return false;
            }
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).longValue() != 0;
            }
            String str = String.valueOf(value).trim();
            return "1".equals(str) || "true".equalsIgnoreCase(str);
        }
    }

    // Parses up to 20 decimal digits, allowing values beyond the signed Long range.
    public static Long parseUnsignedLongOrNull(String text) {
        // Accepts 1 to 20 ASCII digits with no sign; empty input, longer input or any other
        // character returns null.
        int length = text.length();
        if (length == 0 || length > 20) {
            return null;
        }
        long out = 0L;
        for (int i = 0; i < length; i++) {
            int ch = text.charAt(i);
            // Before each digit is added, the running value must be non-negative and no more than
            // 1844674407370955161, otherwise null is returned; "42" gives 4 and then 4 × 10 + 2 =
            // 42.
            if (ch < '0' || ch > '9' || out < 0L || out > 1844674407370955161L) {
                return null;
            }
            int digit = ch - '0';
            out = out * 10L + (long) digit;
        }
        return out;
    }

    /**
     * Writes value as a quoted JSON string, turning quote, backslash and the named control
     * characters into two-character escapes.
     */
    public static void appendJsonString(StringBuilder builder, String value) {
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            String escaped;
            switch (ch) {
                case '\b':
                    escaped = "\\b";
                    break;
                case '\t':
                    escaped = "\\t";
                    break;
                case '\n':
                    escaped = "\\n";
                    break;
                case '\f':
                    escaped = "\\f";
                    break;
                case '\r':
                    escaped = "\\r";
                    break;
                case '"':
                    escaped = "\\\"";
                    break;
                case '\\':
                    escaped = "\\\\";
                    break;
                default:
                    if (ch < ' ') {
                        // Other control characters become a zero-padded \\uXXXX escape.
                        builder.append("\\u");
                        escaped = Integer.toHexString(ch);
                        for (int padded = escaped.length(); padded < 4; padded++) {
                            builder.append('0');
                        }
                        break;
                    }
                    // Any other character is copied as is, and continue skips the shared append
                    // below.
                    builder.append(ch);
                    continue;
            }
            builder.append(escaped);
        }
        builder.append('"');
    }

    /**
     * Adds "key":"value" only when value is non-empty; a comma goes first only when builder
     * already has more than one character.
     */
    public static void appendJsonField(StringBuilder builder, String key, String value) {
        if (value != null && value.length() != 0) {
            if (builder.length() > 1) {
                builder.append(',');
            }
            appendJsonString(builder, key);
            builder.append(':');
            appendJsonString(builder, value);
        }
    }

    /**
     * Unboxes value when it is non-null and returns fallback otherwise.
     */
    public static boolean booleanOrDefault(Boolean value, boolean fallback) {
        return value != null ? value : fallback;
    }
}
