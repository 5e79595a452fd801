/*
 * Gets the OAID on this vendor's phones through the imported supplier class. A new supplier is
 * built for each call. Call init first: while context is null, getOAID returns "".
 */
package com.lanrato.gamessdk.modules.device.oaid;

import android.content.Context;

import com.galrotor.component.deviceinfo.oaidprovider.SamsungSupplier;

/**
 * Samsung 手机的 OAID，通过厂商的 OAID 服务获取
 */
public class SamsungOAIDProvider implements OAIDProvider {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getOAID() {
        return context == null ? "" : new SamsungSupplier().getOaidInfo(context).oaid;
    }
}
