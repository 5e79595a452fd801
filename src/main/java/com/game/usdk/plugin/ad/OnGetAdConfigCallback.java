/*
 * Receives AdManager's lookup result: a placement config, or notice that none exists.
 */
package com.game.usdk.plugin.ad;

public interface OnGetAdConfigCallback {

    void onAdConfig(AdConfig adConfig);

    void onNoAdConfig();
}
