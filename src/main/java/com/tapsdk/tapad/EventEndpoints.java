/*
 * Builds the event-report URL once, at class initialisation, from TapAdUrls.dspHost.
 */
package com.tapsdk.tapad;

public final class EventEndpoints {

    public static final String eventReportPath = TapAdUrls.buildUrl(
            TapAdUrls.dspHost,
            "/dirichlet-event/tapad/i");
}
