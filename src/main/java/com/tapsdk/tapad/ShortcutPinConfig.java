/*
 * Holds the timeout for pinning an ad shortcut, 45000 ms by default; the constructor rejects a
 * negative builder value but accepts zero.
 */
package com.tapsdk.tapad;

/**
 * 广告快捷图标固定配置。
 */
public final class ShortcutPinConfig {

    /**
     * 快捷图标固定超时时间。
     */
    public final long timeoutMillis;

    public ShortcutPinConfig(Builder builder) {
        if (builder.timeoutMillis < 0) {
            throw new IllegalArgumentException("Shortcut pin timeout must not be negative.");
        }
        this.timeoutMillis = builder.timeoutMillis;
    }

    public static final class Builder {

        public long timeoutMillis = 45000;

        public Builder() {
        }

    }
}
