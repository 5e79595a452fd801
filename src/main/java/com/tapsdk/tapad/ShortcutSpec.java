/*
 * Holds a shortcut's fields: id, labels, icon, launch intent, categories, and the message shown
 * when the shortcut is disabled.
 */
package com.tapsdk.tapad;

import android.content.Intent;

import java.util.List;

/**
 * What a pinned home-screen shortcut is made of.
 */
public final class ShortcutSpec {
    /**
     * The id also seeds ShortcutPinManager's request key and receiver, and is reported back in the
     * pin result.
     */
    public final String id;
    public final String shortLabel;
    public final String longLabel;
    public final ShortcutIcon icon;
    public final Intent intent;
    /**
     * The list is stored as given, not copied.
     */
    public final List<String> categories;
    public final String disabledMessage;

    public ShortcutSpec(String id, String shortLabel, String longLabel, ShortcutIcon icon, Intent intent,
                        List<String> categories, String disabledMessage) {
        this.id = id;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.icon = icon;
        this.intent = intent;
        this.categories = categories;
        this.disabledMessage = disabledMessage;
    }
}
