/*
 * Proxy over a caller-supplied IBinder: getZuiDeviceId sends transaction 1 carrying only the
 * interface token and returns the string read from the reply. If anything throws, including a
 * RemoteException from a dead binder, it returns the empty string.
 */
package com.lanrato.gamessdk.modules.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface ZuiDeviceIdService extends IInterface {

    final class ZuiDeviceIdProxy implements ZuiDeviceIdService {
        private IBinder remoteBinder;

        public ZuiDeviceIdProxy(IBinder remote) {
            remoteBinder = remote;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String getZuiDeviceId() {
            Parcel reply = Parcel.obtain();
            Parcel data = Parcel.obtain();
            String id = "";
            try {
                data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                remoteBinder.transact(1, data, reply, 0);
                // readException must come first, because the reply starts with an exception
                // header, and reading the string before it would take that header as data.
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
    }
}
