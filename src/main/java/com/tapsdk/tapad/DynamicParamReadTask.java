/*
 * Sends a timestamped event, named by the caller, recording which dynamic parameter was read.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * Reports that a dynamic param was read, once per key.
 */
public final class DynamicParamReadTask implements AdSdkCore.OnceReporter.Task {
    public final AdSdkCore core;

    public DynamicParamReadTask(AdSdkCore core) {
        this.core = core;
    }

    @Override
    public void report(String key, String eventName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("param_key", key);
        // The event name comes from the caller; only param_key is added here.
        core.reportTimestampedEvent(eventName, params);
    }
}
