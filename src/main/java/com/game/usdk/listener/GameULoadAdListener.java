/*
 * Follows one ad through showing, caching and reward; errors arrive with a code and message.
 */
package com.game.usdk.listener;

/**
 * 广告加载、播放回调
 */
public interface GameULoadAdListener {
    void onAdShow();

    /**
     * 广告奖励发放
     *
     * @param mediaExtra 媒体透传参数
     */
    void onAdComplete(String mediaExtra);

    void onAdCached();

    void onAdError(int code, String msg);
}
