/*
 * Read-only holder for the activity list and the float icon settings. The list getter returns the
 * stored list itself, and either getter returns null if the field was never set.
 */
package com.game.usdk.model;

import java.util.List;

/**
 * 活动入口返回：定时弹出的活动页列表和活动浮窗
 */
public class GameUActivitiesResponse {
    private List<GameUActivityInfo> activeListConfig;
    private GameUActivityFloatInfo floatIconConfig;

    public List<GameUActivityInfo> getActiveListConfig() {
        return activeListConfig;
    }

    public GameUActivityFloatInfo getFloatIconConfig() {
        return floatIconConfig;
    }
}
