/*
 * Gets the Huawei OAID by binding the identifier service named in createIntent. Once connected, it
 * sends transaction 1 on the binder to read a string, then reuses the same binder through
 * HuaweiAidl to log the tracking flag.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.galrotor.component.deviceinfo.aidl.HuaweiAidl;

public final class HuaweiSupplier extends OaidSupplier {


    public HuaweiSupplier() {
        super("Huawei");
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        // Created before the transaction but only used afterwards, to log the tracking flag.
        HuaweiAidl huaweiAidl = new HuaweiAidl(iBinder);
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            iBinder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "IHuaweiAidl getStringResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        // Runs a second transaction on the same binder. Its result only feeds this log line and
        // comes back false on error.
        Log.i("DeviceInfo", "Huawei OAID service boos=" + huaweiAidl.isTrackingEnabled());
        return result != null ? result : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.huawei.hwid", "com.huawei.hms.opendeviceidentifier.OpenDeviceIdentifierBindService");
        intent.setComponent(componentName);
        intent.setAction("com.uodis.opendevice.OPENIDS_SERVICE");
        return intent;
    }
}
