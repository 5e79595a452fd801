package com.game.usdk.model;

/**
 * 活动浮窗配置
 */
public class GameUActivityFloatInfo {
    /**
     * Public-field holder for the float icon's activity id, icon URL and page URL.
     */
    public String activity_id;
    public String iconUrl;
    public String pageUrl;
}
