/*
 * Single-method callback that receives the OAID string from DeviceInfo.getOAID.
 */
package com.galrotor.component.deviceinfo;

/**
 * OAID 回调，在主线程回调；获取失败或超时时为空字符串
 */
public interface OnOaidListener {

    void onSuccess(String oaid);
}
