package com.galrotor.component.deviceinfo.callback;

/**
 * OaidCallback
 */
public interface OaidCallback {

    /**
     * 成功获取OAID或为空字符串
     *
     * @param oaid OAID，若返回空字符串，表示获取oaid超时或获取失败
     */
    void onResult(String oaid);
}
