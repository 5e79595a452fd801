/*
 * Mutable result filled in by StepsManager; steps stays 0 when the sensor is missing or permission
 * is denied.
 */
package com.galrotor.component.steps;

/**
 * 步数信息：steps 为开机以来的累计步数，startupTime 为开机时间（毫秒时间戳）
 */
public final class StepsInfo {

    public boolean isSupported;
    public boolean hasPermission;
    public long steps;
    public long startupTime;
}
