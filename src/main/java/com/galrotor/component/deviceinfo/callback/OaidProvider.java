package com.galrotor.component.deviceinfo.callback;

import android.content.Context;

/**
 * OAID 提供者
 */
public interface OaidProvider {

    /**
     * 初始化
     */
    void init(Context context, String logTag);

    /**
     * 获取 OAID
     */
    void getOaid(OaidCallback callback);

    /**
     * 获取 VAID
     */
    void getVaid(OaidCallback callback);

    /**
     * 获取 AAID
     */
    void getAaid(OaidCallback callback);
}
