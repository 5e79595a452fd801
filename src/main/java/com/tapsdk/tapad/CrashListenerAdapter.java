/*
 * Holds only a reference to the reporter it was built with, so a CrashHandler can reach that
 * CrashReporter.
 */
package com.tapsdk.tapad;

/**
 * The CrashReporter a CrashHandler reports to.
 */
public final class CrashListenerAdapter implements CrashReporter.ReportHandler {
    public final CrashReporter crashReporter;

    public CrashListenerAdapter(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }
}
