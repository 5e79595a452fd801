/*
 * Wraps a caller-supplied IBinder in a proxy whose getSamsungDeviceId makes one transaction, code
 * 1, with only the interface token as input and the reply's string as output. Errors are printed
 * and leave the initial empty string as the result, though a successful reply can still carry
 * null.
 */
package com.lanrato.gamessdk.modules.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface SamsungDeviceIdService extends IInterface {

    final class SamsungDeviceIdProxy implements SamsungDeviceIdService {
        private IBinder remoteBinder;

        public SamsungDeviceIdProxy(IBinder remote) {
            remoteBinder = remote;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String getSamsungDeviceId() {
            Parcel reply = Parcel.obtain();
            Parcel data = Parcel.obtain();
            String id = "";
            try {
                data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                // Flag 0 makes this a two-way call, so it blocks the calling thread until the
                // remote side replies.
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
