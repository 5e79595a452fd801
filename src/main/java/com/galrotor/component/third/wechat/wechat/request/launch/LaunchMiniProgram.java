/*
 * Fixed description of a mini program. userName and path go straight into WXLaunchMiniProgram.Req,
 * and isDev is checked before isPreview when the version type is chosen.
 */
package com.galrotor.component.third.wechat.wechat.request.launch;

/**
 * 小程序：原始 id、页面路径与版本（开发版、体验版，否则正式版）
 */
public class LaunchMiniProgram {

    public final String userName;
    public final String path;
    public final boolean isDev;
    public final boolean isPreview;

    public LaunchMiniProgram(String userName, String path, boolean isDev, boolean isPreview) {
        this.userName = userName;
        this.path = path;
        this.isDev = isDev;
        this.isPreview = isPreview;
    }
}
