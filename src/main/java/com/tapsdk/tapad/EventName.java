/*
 * Names the telemetry events for plugin bundle downloads; each constant carries the string that is
 * sent as the event's name.
 */
package com.tapsdk.tapad;

/**
 * Telemetry events of the plugin bundle downloads; eventName is the name that is reported.
 */
public enum EventName {
    PLUGIN_BUNDLE_DOWNLOAD_STARTED("plugin_bundle_download_started"),
    PLUGIN_BUNDLE_DOWNLOAD_SUCCEEDED("plugin_bundle_download_succeeded"),
    PLUGIN_BUNDLE_DOWNLOAD_FAILED("plugin_bundle_download_failed"),
    PLUGIN_BUNDLE_DOWNLOAD_INVALID_HASH("plugin_bundle_download_invalid_hash");

    public final String eventName;

    EventName(String eventName) {
        this.eventName = eventName;
    }
}
