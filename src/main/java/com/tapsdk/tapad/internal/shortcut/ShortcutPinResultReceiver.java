/*
 * A BroadcastReceiver made for one pin request that carries that request's key and shortcut id;
 * whatever broadcast reaches it, onReceive passes only those two stored values to
 * ShortcutPinManager.onPinned.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tapsdk.tapad.ShortcutPinManager;

/**
 * Receives the launcher's broadcast that the shortcut of one pin request was pinned.
 */
public final class ShortcutPinResultReceiver extends BroadcastReceiver {
    public final String key;
    public final String shortcutId;

    public ShortcutPinResultReceiver(String key, String shortcutId) {
        this.key = key;
        this.shortcutId = shortcutId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so what reaches this receiver depends on how it is registered.
        ShortcutPinManager.onPinned(key, shortcutId);
    }
}
