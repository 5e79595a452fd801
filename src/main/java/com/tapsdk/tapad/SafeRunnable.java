/*
 * Runs a wrapped Runnable and swallows any Throwable it throws, so the calling thread carries on
 * after a failure.
 */
package com.tapsdk.tapad;

public final class SafeRunnable implements Runnable {
    public final Runnable inner;

    public SafeRunnable(Runnable primary, String tag) {
        this.inner = primary;
    }

    @Override
    public final void run() {
        try {
            this.inner.run();
        } catch (Throwable ignored) {
        }
    }
}
