/*
 * Defines a binder interface and a client proxy for it. Each call writes the interface descriptor,
 * sends a transaction code, rethrows any remote exception found in the reply, and then reads one
 * result.
 */
package com.tapsdk.tapad;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lenovo's device-id service (com.zui.deviceidservice.IDeviceidInterface): its OAID, and whether
 * it supports one.
 */
public interface DeviceIdInterface extends IInterface {
    String getOaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    final class DeviceIdHolder {
        public static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

        public static final class DeviceIdProxy implements DeviceIdInterface {
            private final IBinder binder;

            public DeviceIdProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * Only the request parcel is recycled here; the reply is returned open, and the caller
             * recycles it in its own finally after reading.
             */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(code, data, reply, 0);
                    // readException must come first, because it throws any error the service
                    // reported before the result is read.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel reply = call(1);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel reply = call(3);
                try {
                    // The service answers with an int, and any non-zero value counts as supported.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
