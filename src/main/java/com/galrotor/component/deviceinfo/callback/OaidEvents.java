/*
 * Process-wide holder of the OAID event listener; readers skip it while null.
 */
package com.galrotor.component.deviceinfo.callback;

import com.galrotor.component.deviceinfo.OnOaidEventListener;

/**
 * OaidEvents
 */
public enum OaidEvents {
    INSTANCE;

    public OnOaidEventListener eventListener;
}
