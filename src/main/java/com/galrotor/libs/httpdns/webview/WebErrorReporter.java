/*
 * Callback contract for passing numeric error codes and their parameters to an outside reporter.
 */
package com.galrotor.libs.httpdns.webview;

import java.util.Map;

public interface WebErrorReporter {
    /**
     * 将错误码及参数回调到外部上报
     */
    void reportError(int errorNo, Map<String, Object> reportParams);
}
