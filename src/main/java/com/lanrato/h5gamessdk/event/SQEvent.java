/*
 * Integer event codes for anti-addiction login outcomes, shared as constants.
 */
package com.lanrato.h5gamessdk.event;

public interface SQEvent {
    // 防沉迷未成年禁止登录
    int EVENT_ANTI_ADDICTION_NO = 1036;
    // 防沉迷现在时间不是未成人登录游戏时间
    int EVENT_ANTI_ADDICTION_OFF = 1037;
    // 防沉迷未通过，但是选择游客登录来申请
    int EVENT_ANTI_ADDICTION_APPLY_WITH_GUEST = 1039;

}
