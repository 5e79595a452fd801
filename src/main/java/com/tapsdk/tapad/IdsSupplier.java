/*
 * Binder interface for fetching an id string from a remote service. Proxy2 sends getId as a Binder
 * transaction and reads the string from the reply.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdsSupplier extends IInterface {
    String getId() throws RemoteException;

    abstract class Stub extends Binder implements IdsSupplier {
        public static final int FIRST_TRANSACTION = 0;

        public static final class Proxy2 implements IdsSupplier {
            public final IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final String getId() throws RemoteException {
                // The call writes the interface token, sends transaction code 3 with flags 0 (a
                // normal round trip), rethrows any exception the remote side wrote via
                // readException, and then reads the id. Both parcels are recycled in finally, even
                // when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.creator.IdsSupplier");
                    if (!remote.transact(3, data, reply, 0)) {
                        int getStubDefaultTransaction = FIRST_TRANSACTION;
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
