/*
 * Client-side Binder proxy over an IBinder supplied by the caller, with two blocking calls that
 * write the same interface token. getOpenDeviceId sends transaction 1 and returns the reply's
 * string, or null if anything throws. isTrackLimited sends transaction 2 and turns the reply's int
 * into a boolean.
 */
package com.lanrato.gamessdk.modules.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenDeviceIdService extends IInterface {

    final class OpenDeviceIdProxy implements OpenDeviceIdService {
        private IBinder remoteBinder;

        public OpenDeviceIdProxy(IBinder remote) {
            remoteBinder = remote;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String getOpenDeviceId() {
            Parcel reply = Parcel.obtain();
            Parcel data = Parcel.obtain();
            // Starts as null, so a failed call returns null rather than an empty string.
            String id = null;
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                remoteBinder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }
            return id;
        }

        // 返回值为0时为true，出错时为false
        public boolean isTrackLimited() {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                remoteBinder.transact(2, _data, _reply, 0);
                _reply.readException();
                // The return inside try still runs the finally block, so both parcels are
                // recycled; a nonzero reply such as 1 gives false, the same answer as a failure.
                return _reply.readInt() == 0;
            } catch (Throwable e) {
                return false;
            } finally {
                _data.recycle();
                _reply.recycle();
            }
        }
    }
}
