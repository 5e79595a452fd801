/*
 * Pay plugin contract; type 2 matches the type attribute read by YqSDK's config.
 */
package com.selvinex.sdk.base.plugin;

/**
 * 支付插件接口
 */
public interface IPay extends IPlugin {

    int PLUGIN_TYPE = 2;

    /**
     * 支付
     * @param orderJson 订单信息 JSON
     */
    void pay(String orderJson);
}
