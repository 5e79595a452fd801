/*
 * Wraps the one mini program that Wechat.launchMiniProgram opens; it must be non-null because its
 * fields are read directly.
 */
package com.galrotor.component.third.wechat.wechat.request;

import com.galrotor.component.third.wechat.wechat.request.launch.LaunchMiniProgram;

/**
 * 打开小程序请求
 */
public class LaunchRequest {

    public final LaunchMiniProgram launchMiniProgram;

    public LaunchRequest(LaunchMiniProgram launchMiniProgram) {
        this.launchMiniProgram = launchMiniProgram;
    }
}
