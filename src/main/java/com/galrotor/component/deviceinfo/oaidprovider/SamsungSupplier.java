/*
 * Fetches the Samsung OAID. The base class binds the device id service named in createIntent, and
 * queryOaid sends transaction 1 with only the interface token and reads a string, returning empty
 * on error or null.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

public final class SamsungSupplier extends OaidSupplier {

    public SamsungSupplier() {
        super("Samsung");
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Starts empty so an exception before readString still yields an empty result; the final
        // check also maps a null reply string to empty.
        String result = "";
        try {
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            iBinder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "ISamsungAidl getStringResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result != null ? result : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        return intent;
    }
}
