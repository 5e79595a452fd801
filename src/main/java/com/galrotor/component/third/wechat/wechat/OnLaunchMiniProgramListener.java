/*
 * Callbacks for a mini-program launch; an ERR_OK answer reaches the app only through
 * onCallbackFromMiniProgram.
 */
package com.galrotor.component.third.wechat.wechat;

/**
 * 打开小程序的结果
 */
public interface OnLaunchMiniProgramListener {

    void onCancel();

    void onFailure(int errorCode);

    /**
     * @param data 小程序返回 App 时带回的数据
     */
    void onCallbackFromMiniProgram(String data);
}
