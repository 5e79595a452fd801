package com.selvinex.sdk.impl;

import com.selvinex.sdk.base.plugin.IPay;
import com.selvinex.sdk.utils.YqLog;

/**
 * 默认支付插件：未加载支付插件时使用，只记录日志
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public void pay(String orderJson) {
        YqLog.d("The plug-in is not loaded. not implements pay");
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported.
        return true;
    }
}
