/*
 * Callbacks through which Wechat.auth and Wechat.onResp hand back one authorization's result.
 */
package com.galrotor.component.third.wechat.wechat;

/**
 * 微信授权登录结果，每次授权回调其中一个方法
 */
public interface OnAuthListener {

    void onSuccess(String code);

    void onCancel();

    /**
     * @param errorCode 微信返回的错误码
     */
    void onFailure(int errorCode);
}
