/*
 * Supplies the OAID on Asus devices. The base class binds the intent built here, then hands the
 * connected binder to queryOaid, which makes one string transaction. Errors are logged and an
 * empty string is returned instead.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

public final class AsusSupplier extends OaidSupplier {

    public AsusSupplier() {
        super("Asus");
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        try {
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            // Transaction code 3 carries nothing beyond the interface token, and the reply's
            // exception header must be read before the string.
            iBinder.transact(3, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "IAsusAidl getStringResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result != null ? result : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        intent.setComponent(componentName);
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        return intent;
    }
}
