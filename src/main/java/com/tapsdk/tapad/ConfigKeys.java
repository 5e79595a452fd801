/*
 * Holds the names under which the SDK looks up server-sent dynamic parameters. The plain String
 * constants are bare keys. Each DynamicConfig entry ties a key to a typed default, given as its
 * second argument, and is built through the stringConfig, booleanConfig or longConfig factory
 * matching its type.
 */
package com.tapsdk.tapad;

/**
 * Keys of the server's dynamic params the SDK reads.
 */
public final class ConfigKeys {
    /** "1" lets the bid request carry the IMEI. */
    public static final String FLAG = "imei_collection_enable";
    /** "1" sends the runtime parameter set with the init events. */
    public static final String RUNTIME_COMMON_PARAMS = "runtime_common_params_enable";

    /** The Ionia security module's server and paths, its bundled module, and its switches. */
    public static final DynamicConfig<String> ioniaBaseUrl = DynamicConfig.stringConfig("ionia_base_url", "https://adn.gamehubapis-cn.example");
    /**
     * The Ionia string entries all have non-empty defaults, so a lookup yields a usable service
     * path, asset path or module name even before the server sends any.
     */
    public static final DynamicConfig<String> ioniaResolvePath = DynamicConfig.stringConfig("ionia_resolve_path", "/ionia/v1/resolve");
    public static final DynamicConfig<String> ioniaEnrichPath = DynamicConfig.stringConfig("ionia_enrich_path", "/ionia/v1/enrich");
    public static final DynamicConfig<String> ioniaAssetPath = DynamicConfig.stringConfig("ionia_asset_path", "ionia/security.wasm");
    public static final DynamicConfig<String> ioniaModuleName = DynamicConfig.stringConfig("ionia_module_name", "ionia_security");
    /**
     * All three switches default to false, so each Ionia feature stays off until the server turns
     * it on.
     */
    public static final DynamicConfig<Boolean> ioniaIdentityEnabled = DynamicConfig.booleanConfig("ionia_identity_enabled", false);
    public static final DynamicConfig<Boolean> ioniaResolveEnabled = DynamicConfig.booleanConfig("ionia_resolve_enabled", false);
    public static final DynamicConfig<Boolean> ioniaEnrichEnabled = DynamicConfig.booleanConfig("ionia_enrich_enabled", false);
    /** The whole Ionia config as one JSON object, keyed by the switches' and the size limit's keys. */
    public static final DynamicConfig<String> ioniaConfigJson = DynamicConfig.stringConfig("ionia_config", null);
    /** Ionia's size limit; 0x3FFFFFF unless the server sets one. */
    public static final DynamicConfig<Long> sizeLimit = DynamicConfig.longConfig("ionia_size_limit", 67108863L);
    /** The plugin runtime's config: JSON {plugin_enable, bundles[], force_embedded_bundles}. */
    public static final String PLUGIN_RUNTIME_CONFIG = "plugin_runtime_config";
}
