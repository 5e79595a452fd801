/*
 * A one-method callback through which events arrive by name, each with a JSON string payload.
 */
package com.tapsdk.tapad;

/**
 * Receives the events a runtime ad instance or surface sends to its host (onRewardAdLoaded,
 * onAdShow, onAdClose, ...), with their JSON payload.
 */
public interface HostEventHandler extends TapAdMarker {
    void onWasmEvent(String eventName, String payloadJson);
}
