package com.galrotor.component.third.douyin;

/**
 * For each matched response exactly one method is called; errorMsg is never null.
 */
public interface OnAuthListener {

    /**
     * 登录成功
     * @param code code
     */
    void onSuccess(String code);

    /**
     * 登录取消
     */
    void onCancel();

    /**
     * 登录失败
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);
}
