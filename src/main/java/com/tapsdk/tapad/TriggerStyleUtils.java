/*
 * Decides from an ad's InteractionInfo whether it is triggered by shaking or by a hot area. Shake
 * requires four things: non-null info, shake enabled in the global TapAdManager config, a trigger
 * style of shake or hot-area-plus-shake, and at least one of six axis speed or degree parameters
 * enabled. The hot-area check accepts hot area or hot-area-plus-shake, so the combined style
 * passes both checks.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.InteractionInfo;

/**
 * 触发方式工具类。
 * <p>
 * 用于判断广告的触发方式，包括摇一摇、热区触发。
 *
 */
public final class TriggerStyleUtils {

    /**
     * 检查摇一摇功能是否可用。
     * <p>
     * 首先检查全局配置，然后根据广告配置中的触发方式判断是否支持摇一摇触发。
     * 摇一摇触发方式包括单独的摇一摇或摇一摇和热区结合两种方式。
     * 此外还需至少启用一项速度或角度参数。
     *
     * @param interactionInfo 交互信息对象，包含触发方式配置
     * @return 如果摇一摇功能可用则返回true，否则返回false
     */
    public static boolean isShakeSupported(InteractionInfo interactionInfo) {
        // 防止发生 NullPointerException
        if (interactionInfo == null) {
            return false;
        }

        // 检查全局配置 - 如果全局禁止摇一摇，直接返回false
        TapAdConfig config = TapAdManager.get().tapAdConfig;
        // A missing global config counts as shake being disabled.
        boolean globalFlag = config != null && config.shakeEnabled;
        if (!globalFlag) {
            return false;
        }

        // Any style other than the two shake styles, including plain hot area, rejects shake.
        if (TriggerStyle.TriggerStyle_shake.getNumber() != interactionInfo.triggerStyle &&
                TriggerStyle.TriggerStyle_hot_area_and_shake.getNumber() != interactionInfo.triggerStyle) {
            String.format("Shake not supported: triggerStyle=%d (expected %d or %d)",
                    interactionInfo.triggerStyle, 
                    TriggerStyle.TriggerStyle_shake.getNumber(), 
                    TriggerStyle.TriggerStyle_hot_area_and_shake.getNumber());
            return false;
        }

        // Any one of the six axis switches is enough. For example, only y_degree_enable on still
        // makes shake available.
        boolean hasSpeedParams = interactionInfo.isParamEnabled("x_speed_enable") ||
                interactionInfo.isParamEnabled("y_speed_enable") ||
                interactionInfo.isParamEnabled("z_speed_enable");
        boolean hasDegreeParams = interactionInfo.isParamEnabled("x_degree_enable") ||
                interactionInfo.isParamEnabled("y_degree_enable") ||
                interactionInfo.isParamEnabled("z_degree_enable");
        boolean result = hasSpeedParams || hasDegreeParams;

        System.currentTimeMillis();

        return result;
    }

    public static boolean isHotAreaTrigger(InteractionInfo interactionInfo) {
        // Null info is never treated as a hot-area trigger.
        return interactionInfo != null &&
                (TriggerStyle.TriggerStyle_hot_area.getNumber() == interactionInfo.triggerStyle ||
                        TriggerStyle.TriggerStyle_hot_area_and_shake.getNumber() == interactionInfo.triggerStyle);
    }
}
