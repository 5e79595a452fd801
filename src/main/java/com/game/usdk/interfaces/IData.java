/*
 * Reporting contract whose methods all have default bodies, so an implementation overrides only
 * the reports it sends; getDevicePlatform alone returns a value, "android".
 */
package com.game.usdk.interfaces;

import android.content.Context;

import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.TrackEventEnum;

/**
 * 数据上报接口，默认不做任何事
 */
public interface IData {
    default String getDevicePlatform() {
        return "android";
    }

    default void reportGameData(Context context, GameUGameData gameData) {
    }

    default void reportActivityFloatClickEvent(Context context, String event, String activityId) {
    }

    default void reportEvent(TrackEventEnum eventEnum, String extInfo) {
    }
}
