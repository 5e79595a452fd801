/*
 * Copies a server GlobalConfigResponse into final fields once, in the constructor. The telemetry
 * lists are copied into new ArrayLists, the experiments are wrapped as one FeatureFlagItem per
 * flag, and a non-positive timeout is replaced by a default.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.TapAdResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The global config the server answered: where and which telemetry to send, the loss notice URL,
 * the request timeout and the experiment switches.
 */
public final class GlobalConfigResult {
    public final List<String> telemetryServers;
    public final List<String> telemetryEvents;
    public final int telemetryQueueSize;
    public final Experiments experiments;
    public final String lossNoticeUrl;
    public final String loseNoticeTemplate;
    public final long timeoutMillis;

    public GlobalConfigResult(TapAdResp.GlobalConfigResponse response) {
        this.telemetryServers = new ArrayList<>(response.getTelemetryServersList());
        this.telemetryEvents = new ArrayList<>(response.getTelemetryEventsList());
        this.telemetryQueueSize = response.getTelemetryQueueSize();
        this.experiments = new Experiments(response.getExperimentsList());
        this.lossNoticeUrl = response.getLossNoticeUrl();
        this.loseNoticeTemplate = response.getLoseNoticeTemplate();
        // For example, a timeout of 0 or -1 gives 5000 ms, while 3000 stays 3000.
        this.timeoutMillis = response.getTimeoutMillis() > 0 ? response.getTimeoutMillis() : 5000L;
    }

    public static final class Experiments {
        /**
         * Holds one item per flag, in the order the response lists them; duplicates are kept.
         */
        public final ArrayList<FeatureFlagItem> items = new ArrayList<>();

        public Experiments(List<TapAdResp.FeatureFlag> flags) {
            for (TapAdResp.FeatureFlag flag : flags) {
                items.add(new FeatureFlagItem(flag));
            }
        }
    }
}
