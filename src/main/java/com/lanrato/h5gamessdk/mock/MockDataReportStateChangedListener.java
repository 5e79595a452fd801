/*
 * Callback that receives the new MockDataReportState each time the report state changes.
 */
package com.lanrato.h5gamessdk.mock;

public interface MockDataReportStateChangedListener {

    void onMockDataReportStateChanged(MockDataReportState reportState);
}
