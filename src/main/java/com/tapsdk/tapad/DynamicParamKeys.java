/*
 * Constants for parameter names that the server sends.
 */
package com.tapsdk.tapad;

/**
 * Names of the dynamic parameters the server sends that switch SDK behaviour.
 */
public final class DynamicParamKeys {

    /**
     * Private constructors keep this class and FullDeviceParams from being instantiated.
     */
    private DynamicParamKeys() {
    }

    /** Whether the mediation's init event carries the full device facts. */
    public static final class FullDeviceParams {
        public static final String key = "mediation_full_device_params";

        private FullDeviceParams() {
        }
    }
}
