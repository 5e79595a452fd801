/*
 * Gets the OPPO OUID over a bound service. queryOaid first computes the caller's
 * signing-certificate fingerprint, then sends the package name, fingerprint and id type in one
 * transaction and reads back a string. If the fingerprint step fails, it stays empty and the
 * request is still sent.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.security.MessageDigest;

public final class OppoSupplier extends OaidSupplier {

    public OppoSupplier() {
        super("OPPO");
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        String packageName = context.getPackageName();
        String encSign = "";
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // SHA1 of the first signing certificate only; any other signatures are ignored.
                byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two with
                    // any leading zero. For example, byte 0x0A gives 10a and then 0a, and byte -1
                    // gives 1ff and then ff.
                    sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                encSign = sb.toString();
            }
        } catch (Throwable e) {
            Log.e("DeviceInfo", "OPPO OAID getEncSign failed.", e);
        }
        Log.i("DeviceInfo", "OPPO OAID encSign:" + encSign);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            // Argument order after the token is package name, fingerprint, then the id type
            // string.
            data.writeString(packageName);
            data.writeString(encSign);
            data.writeString("OUID");
            iBinder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            Log.e("DeviceInfo", "IOppoAidl getStringResult error.", e);
        } finally {
            data.recycle();
            reply.recycle();
        }

        return result != null ? result : "";
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        intent.setComponent(componentName);
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        return intent;
    }
}
