/*
 * Forwards each personalized-ad call to the ad plugin of the GameUSDK singleton, fetching the
 * plugin afresh on every call. The settings dialog uses the activity given at construction, while
 * getAdPlatform uses the activity passed in.
 */
package com.yqgame.support;

import android.app.Activity;

import com.game.usdk.GameUSDK;
import com.selvinex.sdk.base.plugin.ICnExtensionFeature;

/**
 * 国内扩展功能模块（SDK37Tools 按类名加载）：个性化广告设置，交给 GameUSDK 的广告插件
 */
public class CnExtensionFeature implements ICnExtensionFeature {

    private final Activity activity;

    public CnExtensionFeature(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openPersonalizedAdSettingsDialog() {
        GameUSDK.getInstance().getAdPlugin().openPersonalizedAdSettingsDialog(activity);
    }

    @Override
    public void setPersonalizedAd(boolean enabled) {
        GameUSDK.getInstance().getAdPlugin().setPersonalizedAd(enabled);
    }

    @Override
    public boolean getPersonalizedAd() {
        return GameUSDK.getInstance().getAdPlugin().isPersonalizedAdEnabled();
    }

    @Override
    public String getAdPlatform(Activity act) {
        // String.valueOf turns the plugin's result into text, whatever its type.
        return String.valueOf(GameUSDK.getInstance().getAdPlugin().getAdPlatform(act));
    }
}
