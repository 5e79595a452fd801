/*
 * Callback contract for passing named web events and their parameters to an outside reporter.
 */
package com.galrotor.libs.httpdns.webview;

import java.util.Map;

public interface WebEventReporter {
    /**
     * 将事件名及参数回调到外部上报
     */
    void reportWebEvent(String reportName, Map<String, Object> reportParams);
}
