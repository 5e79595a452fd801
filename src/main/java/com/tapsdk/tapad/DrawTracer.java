/*
 * Keeps the names of open trace sections so that a close without an open section is skipped.
 */
package com.tapsdk.tapad;

import android.os.Trace;

import java.util.HashSet;

/**
 * Systrace sections of the drawing code; sections holds the names of the open ones.
 */
public final class DrawTracer {
    public static final HashSet<String> sections = new HashSet<>();

    /**
     * Closes one open section; without one it does nothing.
     */
    public static void endSection() {
        // Checking the set keeps Trace.endSection from running with nothing recorded. Which name
        // is removed does not matter to Trace.endSection, which closes the calling thread's most
        // recent section.
        synchronized (sections) {
            if (!sections.isEmpty()) {
                sections.remove(sections.iterator().next());
                Trace.endSection();
            }
        }
    }
}
