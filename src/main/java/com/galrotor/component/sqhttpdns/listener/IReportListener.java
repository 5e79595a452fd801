package com.galrotor.component.sqhttpdns.listener;

import java.util.Map;

/**
 * 上报监听器
 */
public interface IReportListener {
    /**
     * 上报事件
     *
     * @param parentId
     * @param eventId
     * @param eventMap
     */
    void onReport(String parentId, String eventId, Map<String, String> eventMap);
}
