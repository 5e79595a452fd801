package com.tapsdk.tapad;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A handle for a single pin request identified by a token.
 */
public final class ShortcutPinRequest {

    /**
     * Callback for the result of a pin request.
     */
    public static interface PinCallback {

        /**
         * Called with the token of the request.
         *
         * @param token the token of the pin request
         */
        void onResult(String token);
    }

    public final String token;
    public final PinCallback callback;
    /**
     * compareAndSet lets fire deliver the callback at most once, even across threads or repeated
     * calls.
     */
    public final AtomicBoolean consumed = new AtomicBoolean(false);

    public ShortcutPinRequest(String token, PinCallback callback) {
        this.token = Objects.requireNonNull(token, "Shortcut pin token must not be null.");
        // callback is not checked, so a null callback only fails when fire runs.
        this.callback = callback;
    }

    /**
     * Fire the callback with the token at most once.
     */
    public final void fire() {
        if (consumed.compareAndSet(false, true)) {
            callback.onResult(token);
        }
    }
}
