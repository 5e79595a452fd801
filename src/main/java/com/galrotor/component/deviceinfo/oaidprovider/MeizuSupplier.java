/*
 * Reads the Meizu OAID from a content provider query rather than a bound service, so getOaidInfo
 * is overridden and the intent and binder methods return empty values. The result's message
 * records which step failed: missing cursor, missing value column, null value or an exception.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

public final class MeizuSupplier extends OaidSupplier {
    public MeizuSupplier() {
        super("Meizu");
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        String oaid = "";
        String msg = "";
        boolean success = false;
        Throwable error = null;
        Cursor cursor = null;
        try {
            try {
                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                // The key oaid goes in the selection arguments, with a null projection, selection
                // and sort order.
                cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
                if (cursor != null && !cursor.isClosed()) {
                    // The return value of moveToFirst is ignored. On an empty cursor, getString
                    // below throws and lands in the catch.
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex("value");
                    if (index >= 0) {
                        String output = cursor.getString(index);
                        if (output != null) {
                            oaid = output;
                            success = true;
                            msg = "Meizu oaid is success.";
                        } else {
                            msg = "Meizu oaid is null.";
                        }
                    } else {
                        msg = "Meizu cursor data is empty.";
                    }
                } else {
                    msg = "Meizu cursor is null.";
                }

                // Logged on every path that got here without an exception, so oaid may still be
                // empty.
                Log.i("DeviceInfo", "Meizu get OAID success:" + oaid);
            } catch (Throwable e) {
                error = e;
                msg = "Meizu get OAID fail.";
                Log.e("DeviceInfo", msg, e);
            } finally {
                // Errors from closing are swallowed, so they cannot replace the result built
                // above.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            error = e;
            msg = "Meizu OAID service not found.";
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
