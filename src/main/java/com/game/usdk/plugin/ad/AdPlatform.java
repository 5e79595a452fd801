/*
 * Contract for an ad network backend, with operations to initialise it with a platform id, toggle
 * personalised ads, and load ads for an Activity with results sent to a listener.
 */
package com.game.usdk.plugin.ad;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

public interface AdPlatform {

    void init(Context context, String adPlatformId, GameUInitListener initListener);

    void setPersonalizedAd(boolean isPersonalizedAd);

    void loadAd(Activity activity, GameUADConfig adConfig, GameULoadAdListener listener);
}
