package com.lanrato.h5gamessdk.activity;

/**
 * 网页中需要交给外部应用处理的地址
 */
public interface IWebUrl {
    /**
     * 抖音收银台（抖音、抖音极速版）支付跳转的地址前缀
     */
    String[] SCHEMES_DY_PAY = {"ttcjpay://dypay/aweme", "ttcjpay://dypay/awemelite"};
}
