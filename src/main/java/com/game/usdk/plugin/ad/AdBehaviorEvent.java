/*
 * Integer codes for ad behaviour events, covering an ad position first shown, then load, display,
 * click, failure, end, close and reward. The values are not contiguous: 16, 17 and 21 are not
 * defined here.
 */
package com.game.usdk.plugin.ad;

public final class AdBehaviorEvent {

    public static final int GAME_AD_POSITION_SHOWN = 10; // 广告第一次展示
    public static final int AD_PLAY_INVOKED = 11; // 调用sdk广告接口
    public static final int AD_PRELOAD_SUCCESS = 12; // 预加载完成
    public static final int AD_PRELOAD_FAILED = 13; // 预加载失败
    public static final int AD_PLAY_SHOWN = 14; // 广告被展现
    public static final int AD_PLAY_CLICKED = 15; // 广告被点击
    public static final int AD_PLAY_FAILED = 18; // 广告播放失败
    public static final int AD_PLAY_END = 19; // 广告播放结束
    public static final int AD_PLAY_CLOSED = 20; // 广告被关闭
    public static final int AD_PLAY_REWARDED = 22; // 广告奖励已发放

}
