package com.qq.e.ads.cfg;

/**
 * Stand-in for GDT's multi-process switch.
 */
public final class MultiProcessFlag {
    private static boolean multiProcess;

    private MultiProcessFlag() {
    }

    /**
     * Only stores the flag here, while GDT applies it to how its SDK runs.
     */
    public static void setMultiProcess(boolean value) {
        multiProcess = value;
    }

    public static boolean isMultiProcess() {
        return multiProcess;
    }
}
