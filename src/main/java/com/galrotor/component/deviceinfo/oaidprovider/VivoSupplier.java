/*
 * Reads the vivo OAID from a content provider instead of a bound service, so getOaidInfo is
 * overridden and the intent and binder methods return empty values. The identifier is taken from
 * the value column of the first row.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public final class VivoSupplier extends OaidSupplier {
    public VivoSupplier() {
        super("vivo");
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        boolean success = false;
        String oaid = "";
        String msg = "";
        Throwable error = null;

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Only the first row is read; a null cursor and an empty one both give the
            // cursor-is-null message.
            if (cursor != null && cursor.moveToNext()) {
                // A missing value column gives index -1, and any exception getString then raises
                // is caught below as a failure.
                String output = cursor.getString(cursor.getColumnIndex("value"));
                if (output != null) {
                    oaid = output;
                    success = true;
                    msg = "Vivo get OAID is success.";
                } else {
                    msg = "Vivo get OAID is null.";
                }
            } else {
                msg = "Vivo get OAID cursor is null.";
            }
        } catch (Throwable e) {
            msg = "Vivo get OAID fail.";
            error = e;
            Log.e("DeviceInfo", msg, e);
        } finally {
            // Errors from closing are ignored, so the result stays as built.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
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
