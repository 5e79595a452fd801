/*
 * Fetches the Lenovo OAID. The base class binds the service named here by package and class, then
 * queryOaid sends transaction 1 and reads back one string, falling back to an empty string on
 * error or null.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

public final class LenovoSupplier extends OaidSupplier {

    public LenovoSupplier() {
        super("Lenovo");
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            iBinder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "ILenovoAidl getStringResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result != null ? result : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        // No action is set; the explicit package and class name alone select the service.
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        return intent;
    }
}
