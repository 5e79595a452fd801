/*
 * Holds the scope sent in SendAuth.Req; callers may change the public field before calling auth.
 */
package com.galrotor.component.third.wechat.wechat.request;

/**
 * 微信授权请求，默认申请用户信息
 */
public class AuthRequest {

    public String scope = "snsapi_userinfo";
}
