/*
 * Reads the Honor OAID by reflection instead of binding a service. A static
 * getAdvertisingIdInfo(Context), on a class looked up by name, returns an info object whose fields
 * id and isLimit are read directly. createIntent and queryOaid return empty values, since the
 * overridden getOaidInfo never calls them.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HonorSupplier extends OaidSupplier {
    public HonorSupplier() {
        super("Honor");
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        String oaid = "";
        boolean success = false;
        String msg = "";
        Throwable error = null;
        try {
            Class<?> pIdentifier = Class.forName("com.hihonor.ads.identifier.AdvertisingIdClient");
            Method infoMethod = pIdentifier.getDeclaredMethod("getAdvertisingIdInfo", new Class[]{Context.class});
            // The target is null because the method is static. If the class or method is missing,
            // the outer catch records the error.
            Object infoN = infoMethod.invoke((Object)null, new Object[]{context});
            if (infoN == null) {
                msg = "Honor getAdvertisingIdInfo info is null.";
            } else {
                Class<?> iN = infoN.getClass();

                try {
                    Field field = iN.getDeclaredField("id");
                    oaid = (String)field.get(infoN);
                    msg = "Honor getAdvertisingIdInfo id success.";
                    // Success stays true even when the field held null; in that case oaid becomes
                    // empty below.
                    success = true;
                } catch (Throwable e) {
                    error = e;
                    msg = "Honor getAdvertisingIdInfo id failed.";
                    Log.e("DeviceInfo", msg, e);
                }

                if (oaid == null) {
                    oaid = "";
                }

                // The limit flag is only logged and never put into the result. A failure reading
                // it changes neither success nor error.
                Boolean limitEnabled = null;
                try {
                    Field limitField = iN.getDeclaredField("isLimit");
                    limitEnabled = limitField.getBoolean(infoN);
                } catch (Throwable e) {
                    Log.e("DeviceInfo", "Honor getAdvertisingIdInfo isLimit failed.", e);
                }
                Log.i("DeviceInfo", "Honor getAdvertisingIdInfo oaid=" + oaid + ", isLimitAdTrackingEnabled=" + limitEnabled);
            }
        } catch (Throwable e) {
            error = e;
            Log.i("DeviceInfo", "Honor getAdvertisingIdInfo Exception: " + e);
            msg = "Honor getAdvertisingIdInfo exception.";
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
