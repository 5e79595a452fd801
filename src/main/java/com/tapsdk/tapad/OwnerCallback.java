/*
 * Callback2 implementation that only keeps a reference to its AdManager owner.
 */
package com.tapsdk.tapad;

public final class OwnerCallback implements MotionTriggerHandler.Callback2 {
    public final AdManager owner;

    public OwnerCallback(AdManager adManager) {
        this.owner = adManager;
    }
}
