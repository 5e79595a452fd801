/*
 * Receives the outcome of one NetworkBase.asyncGet request: a failure, or the data text.
 */
package com.galrotor.component.sqhttpdns.net;

/**
 * HTTPDNS 服务接口回调：onSuccess 的 data 为返回包中的 data 字段（JSON 文本）
 */
public interface ICallback {

    void onFailure(int code, String msg);

    void onSuccess(int code, String msg, String data);
}
