/*
 * Contract an ad plugin implements: initAd with an app id, loadAd with a config and listener,
 * releaseAd, and a personalized-ad switch; isSupportMethod is asked by method name.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

/**
 * 广告插件接口
 */
public interface IGameAdPluginApi {
    void initAd(Context context, String appId, GameUInitListener listener);

    void loadAd(Activity activity, GameUADConfig config, GameULoadAdListener listener);

    void releaseAd();

    boolean isPersonalizedAdEnabled();

    void setPersonalizedAd(boolean enabled);

    boolean isSupportMethod(String methodName);
}
