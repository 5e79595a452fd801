/*
 * Immutable value passed from an ad view to EventDispatcher's listeners.
 */
package com.tapsdk.tapad;

/**
 * An event of an ad's view handed to EventDispatcher's listeners: its type, its action (2 a value
 * change, 6 to 8 the last of the type) and its value.
 */
public final class AdEvent {
    public final int type;
    public final int action;
    public final float value;

    public AdEvent(int type, int action, float value) {
        this.type = type;
        this.action = action;
        this.value = value;
    }
}
