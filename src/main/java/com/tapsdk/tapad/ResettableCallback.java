package com.tapsdk.tapad;

/**
 * Receiver of CallbackData entries that can also be reset.
 */
public interface ResettableCallback {
    void onReceive(CallbackData.Entry entry);

    void reset();
}
