/*
 * Receives progress events of OAID retrieval for quality reporting: MSA init and fetch outcomes,
 * the Sq fetch outcome, a timeout and a cache hit, with elapsed milliseconds where given.
 */
package com.galrotor.component.deviceinfo;

/**
 * OAID 获取过程中的事件（用于质量上报）
 */
public interface OnOaidEventListener {

    void onMsaOaidInitSuccess(int code, String msg);

    void onMsaOaidInitFailed(int code, String msg);

    void onMsaGetOaidSuccess(String oaid, boolean isSupported, boolean isLimited, long costTimeMs);

    void onMsaGetOaidFailed(boolean isSupported, boolean isLimited, String message, long costTimeMs);

    void onSqGetOaidSuccess(String oaid, String msg, long costTimeMs);

    void onSqGetOaidFailed(String msg, Throwable t, long costTimeMs);

    void onGetOaidTimeout();

    void onCacheGetOaidSuccess(String oaid);
}
