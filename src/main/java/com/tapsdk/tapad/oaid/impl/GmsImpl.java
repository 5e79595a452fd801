/*
 * Probes for the Play Store package, then binds Google's identifier service and reads the id
 * through one raw binder call.
 */
package com.tapsdk.tapad.oaid.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.tapsdk.tapad.OaidException;
import com.tapsdk.tapad.OaidServiceConnection;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

/**
 * Reads the Google advertising id from Google Play services' identifier service.
 */
public final class GmsImpl implements IOAID {
    private final Context context;

    public GmsImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "GMS";
    }

    @Override
    public void supported() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw new OaidException(e);
        }
    }

    @Override
    public void doGet(IGetter getter) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindAndGet receives the intent, the getter and this function, which runs one transaction
        // on the bound binder and returns the id string.
        OaidServiceConnection.bindAndGet(context, intent, getter, binder -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply, so a
                // failed call never reaches readString. The finally block recycles both parcels on
                // either path.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        });
    }
}
