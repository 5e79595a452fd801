/*
 * Runnable that carries one pin result and its callback, so the pair can be posted to a Handler
 * and delivered on that handler's thread.
 */
package com.tapsdk.tapad;

/**
 * Delivers a pin result to its callback on the thread it is posted to.
 */
public final class ShortcutPinResultPoster implements Runnable {
    public final ShortcutPinCallback callback;
    public final PinShortcutResult result;

    public ShortcutPinResultPoster(ShortcutPinCallback callback, PinShortcutResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onResult(result);
    }
}
