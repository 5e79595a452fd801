package com.game.usdk.plugin.ad;

import android.app.Activity;

import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;

/**
 * One ad format. AdInfo is the format's cached ad type, and getCachedAd returns null when none is
 * cached.
 */
public interface AdStyle<AdInfo> {

    /**
     * @param adPlacementId 广告平台id
     * @return 是否有缓存的广告
     */
    boolean isCachedAd(String adPlacementId);

    /**
     * @param adPlacementId 广告平台id
     * @return 缓存的广告，没有则返回 null
     */
    AdInfo getCachedAd(String adPlacementId);

    void load(Activity activity, GameUADConfig adConfig, GameULoadAdListener listener);
}
