package com.tapsdk.tapad;

/**
 * Keys of the server's dynamic params the SDK reads.
 */
public final class ConfigKeys {
    /** "1" lets the bid request carry the IMEI. */
    public static final String FLAG = "imei_collection_enable";
    /** "1" sends the runtime parameter set with the init events. */
    public static final String RUNTIME_COMMON_PARAMS = "runtime_common_params_enable";
}
