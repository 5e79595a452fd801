/*
 * Listener whose four callbacks all do nothing. EMPTY is a shared instance for callers that need
 * no notifications, and subclasses can override only the callbacks they need.
 */
package com.game.usdk.plugin.ad;

import com.game.usdk.listener.GameULoadAdListener;

public class OnSimpleGameULoadAdListener implements GameULoadAdListener {

    public static final OnSimpleGameULoadAdListener EMPTY = new OnSimpleGameULoadAdListener();

    @Override
    public void onAdComplete(String json) {
    }

    @Override
    public void onAdCached() {
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
    }

    @Override
    public void onAdShow() {
    }
}
