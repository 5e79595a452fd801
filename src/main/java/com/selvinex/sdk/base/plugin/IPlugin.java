package com.selvinex.sdk.base.plugin;

/**
 * 插件基础接口
 */
public interface IPlugin {

    /**
     * 检测插件是否支持该方法
     */
    boolean isSupportMethod(String method);
}
