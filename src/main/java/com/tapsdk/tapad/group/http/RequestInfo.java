/*
 * Captures the identity of one space load at construction: the request id is a fresh random UUID
 * and the wall-clock time is fixed then, so create it when the load starts.
 */
package com.tapsdk.tapad.group.http;

import com.tapsdk.tapad.group.config.SiriusDecisionContext;

import java.util.Map;
import java.util.UUID;

/**
 * One load of one space: its id, the space's group, and when it was asked. The experiment
 * decisions that applied to it travel with its telemetry.
 */
public class RequestInfo {
    private final String requestId = UUID.randomUUID().toString();
    private final String groupId;
    private final long spaceId;
    private final long requestTime = System.currentTimeMillis();
    private final SiriusDecisionContext siriusContext;

    public RequestInfo(long spaceId, String groupId, SiriusDecisionContext siriusContext) {
        this.spaceId = spaceId;
        // A null group becomes the empty string, so getGroupId never returns null.
        this.groupId = groupId == null ? "" : groupId;
        this.siriusContext = siriusContext;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * Does nothing when no decision context was given; otherwise the context writes its own fields
     * into data.
     */
    public void addSiriusTelemetryFields(Map<String, Object> data) {
        if (siriusContext != null) {
            siriusContext.addTelemetryFields(data);
        }
    }
}
