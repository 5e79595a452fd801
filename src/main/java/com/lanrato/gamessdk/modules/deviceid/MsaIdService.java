/*
 * Declares a Binder interface whose nested proxy makes one blocking call on a caller-supplied
 * IBinder: getMsaId writes the interface token, sends transaction 1 and reads a single string from
 * the reply. Any failure, including an exception the remote side sends back through readException,
 * is printed and leaves the initial empty string as the result.
 */
package com.lanrato.gamessdk.modules.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface MsaIdService extends IInterface {

    final class MsaIdProxy implements MsaIdService {
        private IBinder remoteBinder;

        public MsaIdProxy(IBinder remote) {
            remoteBinder = remote;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String getMsaId() {
            // Both parcels come from a pool and are recycled in finally, so they go back to the
            // pool even when transact throws.
            Parcel reply = Parcel.obtain();
            Parcel data = Parcel.obtain();
            String id = "";
            try {
                data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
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
    }
}
