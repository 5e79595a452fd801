package com.alipay.face.api;

import android.content.Context;

/**
 * Stand-in for the Alipay real-person face SDK (com.alipay.face.api): makes the facade.
 */
public class ZIMFacadeBuilder {

    public static ZIMFacade create(Context context) {
        return new ZIMFacade.Impl();
    }
}
