package com.game.usdk.plugin.share.config;

/**
 * 分享内容配置
 */
public abstract class BaseShareConfig {

    /**
     * @return 分享给其他应用的文本
     */
    public abstract String getShareText();
}
