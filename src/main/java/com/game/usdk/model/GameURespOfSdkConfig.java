/*
 * Public-field holder; pkg_limit is an int that defaults to 0 when never set.
 */
package com.game.usdk.model;

/**
 * 包白名单检测返回
 */
public class GameURespOfSdkConfig {
    /**
     * 1：游戏包被限制，不允许登录
     */
    public int pkg_limit;
    public String pkg_limit_tips;
    public String pkg_qr_code;
}
