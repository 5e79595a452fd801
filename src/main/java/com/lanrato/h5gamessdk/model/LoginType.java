package com.lanrato.h5gamessdk.model;

/**
 * 登录方式.
 */
public @interface LoginType {
    String PHONE = "phone"; // 手机号码登录
    String ACCOUNT = "account"; // 帐号密码登录
    String WECHAT = "wechat"; // 微信登录
    String DOUYIN = "douyin"; // 抖音登录
    String SHANYAN = "shanyan"; // 闪验登录
    String AUTOLOGIN = "autoLogin"; // 自动登录
    String QUICKLOGIN = "quickLogin"; // 快速登录
}
