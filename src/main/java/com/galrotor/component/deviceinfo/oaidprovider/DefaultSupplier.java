/*
 * Fallback supplier that never binds anything. getOaidInfo is overridden to report failure at
 * once, so the empty intent and query below are not reached from it.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class DefaultSupplier extends OaidSupplier {
    public DefaultSupplier() {
        super("Default");
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        String msg = "Default OAID is unsupported.";
        return new OaidResult("", false, msg, new Exception(msg));
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        return "";
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent();
    }
}
