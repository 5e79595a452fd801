/*
 * Wraps a binder for the Huawei identifier service and asks it, in one raw transaction, whether
 * tracking is enabled; any failure is logged and read as false.
 */
package com.galrotor.component.deviceinfo.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

public final class HuaweiAidl implements IInterface {

    public final IBinder binder;

    public HuaweiAidl(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public boolean isTrackingEnabled() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            binder.transact(2, data, reply, 0);
            reply.readException();
            // The result is true only when the service writes 0; a reply of 1 gives false.
            result = reply.readInt() == 0;
        } catch (Throwable e) {
            Log.e("DeviceInfo", "IHuaweiAidl getBooleanResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result;
    }
}
