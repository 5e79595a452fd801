/*
 * Holds one mutable Listener for show and hide callbacks; it is null until set.
 */
package com.tapsdk.tapad;

public final class ListenerHolder {
    public Listener listener = null;

    public interface Listener {
        void onHide();

        void onShow();
    }
}
