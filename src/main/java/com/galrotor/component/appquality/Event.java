/*
 * One quality event, identified by id under parentId, with extra data and a millisecond time;
 * AppQuality.report prints it through toString.
 */
package com.galrotor.component.appquality;

import java.util.Map;

/**
 * 质量事件：父事件 id、事件 id、附加数据与发生时间（毫秒）
 */
public final class Event {

    public final String parentId;
    public final String id;
    public final Map<String, String> extra;
    public final long timeStamp;

    public Event(String parentId, String id, Map<String, String> extra) {
        // Stamps the event with the wall-clock time at construction, not at the time it is
        // reported.
        this(parentId, id, extra, System.currentTimeMillis());
    }

    public Event(String parentId, String id, Map<String, String> extra, long timeStamp) {
        this.parentId = parentId;
        this.id = id;
        // The map is kept as given, so later changes to it appear when the event is printed.
        this.extra = extra;
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "parentId=" + parentId + ", id=" + id + ", timeStamp=" + timeStamp + ", extra=" + extra;
    }
}
