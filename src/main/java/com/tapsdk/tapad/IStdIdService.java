/*
 * Binder proxy for a remote identifier service. getOuid writes the interface token, the package
 * name, the signature and the literal "OUID" into a Parcel. It then sends transaction code 1 and
 * rethrows any remote exception through readException before reading the reply string.
 */
package com.tapsdk.tapad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdIdService extends IRemoteIdService {

    public static abstract class IStdIdStub extends IRemoteIdService.Stub {

        public static final int DEFAULT_CODE;

        static {
            DEFAULT_CODE = 0;
        }

        public static final class IStdIdProxy implements IStdIdService {

            public final IBinder binder;

            public IStdIdProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public final IBinder asBinder() {
                return binder;
            }

            @Override
            public final String getOuid(String packageName, String signature) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.oplus.stdid.IStdID");
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString("OUID");
                    if (!binder.transact(1, data, reply, 0)) {
                        int defaultCode = IStdIdStub.DEFAULT_CODE;
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

}
