/*
 * Client side of a Binder interface for a device-ID service: the interface declares isSupported
 * and getOaid, and Stub.Proxy2 implements them by sending transactions over an IBinder. Each proxy
 * call writes the interface token, sends its transaction code (1 for isSupported, 3 for getOaid,
 * which must match the service's numbering), rethrows any exception the service reported, and then
 * reads the result from the reply.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * MSA OAID 服务的 AIDL 接口。
 */
public interface SupplementaryDidInterface extends IInterface {

    /**
     * 获取 OAID。
     */
    String getOaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    /**
     * 本地 Binder 存根。
     */
    abstract class Stub extends Binder implements SupplementaryDidInterface {

        public static final int defaultReturn = 0;

        public static final class Proxy2 implements SupplementaryDidInterface {

            /**
             * Every call goes through this binder, and asBinder hands it back.
             */
            public final IBinder remote;

            public Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                // Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int defaultReturn1 = Stub.defaultReturn;
                    }
                    // readException rethrows an exception the service wrote into the reply;
                    // otherwise the result follows it.
                    reply.readException();
                    // Any nonzero int counts as supported.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int defaultReturn1 = Stub.defaultReturn;
                    }
                    reply.readException();
                    // readString returns null if the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
