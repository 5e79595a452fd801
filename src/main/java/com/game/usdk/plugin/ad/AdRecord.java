/*
 * Immutable holder bundling the Activity, ad configuration and listener of one ad load request, so
 * the three can be kept and passed on together.
 */
package com.game.usdk.plugin.ad;

import android.app.Activity;

import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

public final class AdRecord {

    public final Activity activity;
    public final GameUADConfig gameUADConfig;
    public final GameULoadAdListener listener;

    public AdRecord(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener listener) {
        this.activity = activity;
        this.gameUADConfig = gameUADConfig;
        this.listener = listener;
    }
}
