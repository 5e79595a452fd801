/*
 * Implements AdRequest.Callback and keeps a final reference to the AdManager it was given.
 */
package com.tapsdk.tapad;

/**
 * 广告监听器适配器
 */
public final class ListenerAdapter implements AdRequest.Callback {

    public final AdManager adManager;

    public ListenerAdapter(AdManager adManager) {
        this.adManager = adManager;
    }
}
