/*
 * Proxy for a remote Binder service with a single call, getOpenId, that writes three
 * caller-supplied strings after the interface token, sends transaction 1 and returns the string in
 * the reply. Errors are printed and give null.
 */
package com.lanrato.gamessdk.modules.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdService extends IInterface {

    public final class OpenIdProxy implements OpenIdService {
        private IBinder remoteBinder;

        public OpenIdProxy(IBinder remote) {
            remoteBinder = remote;
        }

        @Override
        public IBinder asBinder() {
            return remoteBinder;
        }

        public String getOpenId(String pkg, String type, String appid) {
            Parcel reply = Parcel.obtain();
            Parcel data = Parcel.obtain();
            String id = null;
            try {
                data.writeInterfaceToken("com.heytap.openid.IOpenID");
                // The remote side reads the arguments in the order they are written, so pkg, type
                // and appid must keep this order; a null string is written as a null marker and
                // does not fail.
                data.writeString(pkg);
                data.writeString(type);
                data.writeString(appid);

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
