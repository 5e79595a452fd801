/*
 * Provides an Intent naming a service class and action, carrying the caller's package name as an
 * extra, for binding to the identifier service. Given the bound IBinder, queryOaid sends a raw
 * Binder transaction and reads the reply as a string.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

public final class ZteOaidProvider extends OaidSupplier {

    public ZteOaidProvider() {
        super("ZTE");
    }

    @Override
    public String queryOaid(Context context, IBinder service) {
        String oaid = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            // Transaction code 0x1 with flags 0, which makes the call synchronous so the reply is
            // filled before it returns.
            service.transact(0x1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply before the string is
            // read; that goes to the catch block and yields an empty result.
            reply.readException();
            oaid = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "IZTEAidl getStringResult error.", e);
        } finally {
            // Recycling in finally returns both parcels to the pool on success and on failure.
            data.recycle();
            reply.recycle();
        }
        return oaid != null ? oaid : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName("", "com.mdid.msa.service.MsaIdService");
        intent.setAction("com.bun.msa.action.bindto.service");
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        return intent;
    }
}
