/*
 * A Runnable holding the AdSdkCore; each run calls flushPending, so it can run after every batch
 * sent.
 */
package com.tapsdk.tapad;

/**
 * Run after each batch the telemetry queue sends: moves the events that waited for room into it.
 */
public final class ReporterTelemetryListener implements Runnable {
    public final AdSdkCore core;

    public ReporterTelemetryListener(AdSdkCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        core.flushPending();
    }
}
