package com.tapsdk.tapad;

/**
 * 通过反射调用 {@code Throwable#addSuppressed}。
 */
public final class ThrowableCompat {

    /**
     * 在 {@code t1} 上调用 {@code addSuppressed(t2)}，反射失败时忽略。
     */
    public static void addSuppressed(Throwable t1, Throwable t2) {
        try {
            Throwable.class
                    .getDeclaredMethod("addSuppressed", Throwable.class)
                    .invoke(t1, t2);
        } catch (Exception ignored) {
        }
    }
}
