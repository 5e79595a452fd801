/*
 * Reads the OAID from MSA in two steps: it first starts MsaKlService for this app, then binds
 * MsaIdService and reads the id through one raw binder call. Each step that fails ends the
 * attempt.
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
 * Reads the OAID from the MSA identifier service (package com.mdid.msa), started for this app
 * before binding.
 */
public final class MsaImpl implements IOAID {
    private final Context context;

    public MsaImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "MSA";
    }

    @Override
    public void supported() {
        // A missing com.mdid.msa package makes the lookup throw, and supported() rethrows that as
        // OaidException.
        try {
            context.getPackageManager().getPackageInfo("com.mdid.msa", 0);
        } catch (Exception e) {
            throw new OaidException(e);
        }
    }

    @Override
    public void doGet(IGetter getter) {
        try {
            Intent start = new Intent("com.bun.msa.action.start.service");
            start.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
            start.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
            context.startService(start);
        } catch (Exception e) {
            // If starting the service fails, the error goes to the getter and the method returns
            // before binding. This path therefore reports only one outcome.
            getter.onOAIDGetError(e);
            return;
        }
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        // Both intents carry this app's package name under the same extra key.
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        // Same transaction pattern as the GMS reader, but with this service's interface token and
        // transaction code. readException turns a remote failure into a thrown exception, and the
        // finally block recycles both parcels.
        OaidServiceConnection.bindAndGet(context, intent, getter, binder -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                binder.transact(3, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        });
    }
}
