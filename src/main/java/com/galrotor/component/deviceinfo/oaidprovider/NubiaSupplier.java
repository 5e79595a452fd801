/*
 * Gets the Nubia OAID by calling the provider method getOAID on the identity content provider and
 * reading the result Bundle: code 0 plus a non-null id means success. The provider client is
 * released whenever one was acquired, and a failure at any step leaves oaid empty with a message
 * naming that step.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public final class NubiaSupplier extends OaidSupplier {


    public NubiaSupplier() {
        super("Nubia");
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        String oaid = "";
        String msg = "Nubia get OAID failed.";
        boolean success = false;
        Throwable error = null;
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            Bundle bundle = null;
            ContentProviderClient providerClient = null;

            try {
                // Returns null when no provider answers this URI, which leaves bundle null and
                // yields the empty message below.
                providerClient = context.getContentResolver().acquireContentProviderClient(uri);

                if (providerClient != null) {
                    bundle = providerClient.call("getOAID", null, null);
                }
            } catch (Throwable e) {
                // The exception is kept as the error but does not stop the flow; bundle stays
                // null, so the message becomes the empty one below.
                error = e;
                Log.e("DeviceInfo", msg, e);
            } finally {
                if (providerClient != null) {
                    try {
                        // Both branches call release, so the SDK check does not change behavior.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            providerClient.release();
                        } else {
                            providerClient.release();
                        }
                    } catch (Throwable e) {
                        Log.e("DeviceInfo", "Failed to close ContentProviderClient.", e);
                    }
                }
            }
            if (bundle == null) {
                msg = "Nubia get OAID is empty.";
            } else {
                // A missing code defaults to -1 and counts as failure; for example, code 5 yields
                // the message ending in code:5.
                int code = bundle.getInt("code", -1);
                if (code == 0) {
                    String output = bundle.getString("id");
                    if (output != null) {
                        success = true;
                        oaid = output;
                        msg = "Nubia get OAID success.";
                    } else {
                        msg = "Nubia get OAID failed. id is null.";
                    }
                } else {
                    msg = "Nubia get OAID failed. code:" + code;
                }

                // The provider's message string is only logged and is not stored in the result.
                String failedMsg = bundle.getString("message");
                Log.i("DeviceInfo", "Nubia get OAID success:" + oaid + "failedMsg:" + failedMsg);
            }
        } catch (Throwable e) {
            error = e;
            msg = "Nubia get OAID failed.";
            Log.e("DeviceInfo", msg, e);
        }
        return new OaidResult(oaid, success, msg, error);
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent();
    }

    @Override
    public String queryOaid(Context context, IBinder iBinder) {
        return "";
    }
}
