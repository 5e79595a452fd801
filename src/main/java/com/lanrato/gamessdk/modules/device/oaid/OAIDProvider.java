/*
 * Contract for the vendor providers: call init with a context first, then getOAID.
 */
package com.lanrato.gamessdk.modules.device.oaid;

import android.content.Context;

/**
 * 按手机厂商获取 OAID 的方式
 */
public interface OAIDProvider {
    void init(Context context);

    /**
     * 阻塞获取，在子线程调用；获取不到时返回 ""
     */
    String getOAID();
}
