/*
 * A binder client for a remote open-id service. Proxy wraps the service's IBinder, and getOpenId
 * writes the interface token, the package name, the signature and a fixed "OUID" string into a
 * Parcel. It then runs one transaction and reads back a string. Both parcels come from the pool
 * and are recycled in the finally block, even when the call throws.
 */
package com.tapsdk.tapad;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OPPO's open-id service (com.heytap.openid.IOpenID): the OUID of a package signed with the given
 * SHA-1.
 */
public interface IOpenID extends IInterface {
    String getOpenId(String packageName, String signatureSha1) throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
        /**
         * Both sides must use the same transaction code for the call to be matched.
         */
        public static final int transactionCode = 1;

        public static final class Proxy implements IOpenID {
            private final IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String getOpenId(String packageName, String signatureSha1) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(signatureSha1);
                    // Written after the two arguments; the service reads the parcel in exactly
                    // this order.
                    data.writeString("OUID");
                    // Flags 0 make a two-way call that blocks until the reply arrives.
                    binder.transact(transactionCode, data, reply, 0);
                    // readException rethrows any exception the service reported before the result
                    // is read.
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
