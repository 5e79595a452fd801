/*
 * Event names for the behaviour log. Ordinals follow declaration order, so inserting a constant
 * shifts the ordinal of every constant after it.
 */
package com.game.usdk.model;

/**
 * 行为日志事件
 */
public enum TrackEventEnum {
    LAUNCH_GAME,
    SDK_INVOKE_LOGIN,
    SDK_LOGIN_SUCCESS,
    SDK_LOGIN_FAIL,
    SDK_VERIFY_TOKEN_SUCCESS,
    SDK_VERIFY_TOKEN_FAIL,
    SDK_PERMISSION_RESULT,
    SDK_EXIT,
    GAME_SELECT_SERVER,
    GAME_CREATE_ROLE,
    GAME_ENTER_GAME
}
