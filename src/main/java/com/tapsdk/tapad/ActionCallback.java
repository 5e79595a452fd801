/*
 * Declares a callback with a single no-argument, no-result action.
 */
package com.tapsdk.tapad;

/**
 * 动作回调接口
 */
public interface ActionCallback {
    void invoke();
}
