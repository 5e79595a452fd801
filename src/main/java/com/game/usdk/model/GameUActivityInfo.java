package com.game.usdk.model;

/**
 * 活动页配置
 */
public class GameUActivityInfo {
    /**
     * Plain holder whose two int counters default to 0 when never set.
     */
    public String activity_id;
    public String page_url;
    public int delay_show_seconds;
    public int daily_show_times;
}
