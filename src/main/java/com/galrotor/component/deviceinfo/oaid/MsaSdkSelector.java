/*
 * Picks one BaseOaidProvider for whichever SDK variant is on the classpath, then forwards every
 * OaidProvider call to it. selectProvider probes from newest to oldest, and the first match wins.
 * A public SDK_VERSION_CODE field selects MsaLatestProvider, a private sdk_date holding one of two
 * known values selects MsaInterfacesProvider or MsaSupplierProvider, and the presence of the core
 * listener class selects MsaCoreProvider. The chosen provider is stored in a static field; when
 * nothing matches, failure is reported to the listener and false is returned. selectProvider must
 * have returned true before init or any getter runs, because these use provider without a null
 * check.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galrotor.component.deviceinfo.callback.OaidCallback;
import com.galrotor.component.deviceinfo.callback.OaidEvents;
import com.galrotor.component.deviceinfo.callback.OaidProvider;

import java.lang.reflect.Field;

public final class MsaSdkSelector implements OaidProvider {

    /**
     * Shared by all instances; only selectProvider writes it, and it stays null if no SDK is
     * found.
     */
    public static OaidProvider provider;

    public static boolean selectProvider() {
        // Reading this field loads the native libraries of MsaLatestProvider.
        int placeholder = MsaLatestProvider.placeholder;
        boolean newSdk = false;
        try {
            Class<?> helper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Field field = helper.getField("SDK_VERSION_CODE");
            Object obj = field.get(null);

            // Any non-null code, known or not, selects the newest provider, and the switch only
            // chooses the log line; for example, an unlisted code 12345 is logged as unknown and
            // still sets newSdk.
            if (obj != null) {
                int code = (int) obj;
                switch (code) {
                    case 20210301:
                        Log.i("DeviceInfo", "MSA - 1.10.26");
                        break;
                    case 20210801:
                        Log.i("DeviceInfo", "MSA - 1.10.27");
                        break;
                    case 20210928:
                        Log.i("DeviceInfo", "MSA - 1.10.29");
                        break;
                    case 20211018:
                        Log.i("DeviceInfo", "MSA - 1.10.30");
                        break;
                    case 20211214:
                        Log.i("DeviceInfo", "MSA - 1.1.0");
                        break;
                    case 20220420:
                        Log.i("DeviceInfo", "MSA - 1.2.0");
                        break;
                    case 20220520:
                        Log.i("DeviceInfo", "MSA - 1.2.1");
                        break;
                    case 20220815:
                        Log.i("DeviceInfo", "MSA - 2.0.0");
                        break;
                    case 20230202:
                        Log.i("DeviceInfo", "MSA - 2.1.0");
                        break;
                    case 20230516:
                        Log.i("DeviceInfo", "MSA - 2.2.0");
                        break;
                    case 20230919:
                        Log.i("DeviceInfo", "MSA - 2.3.0");
                        break;
                    case 20240110:
                        Log.i("DeviceInfo", "MSA - 2.4.0");
                        break;
                    case 20240510:
                        Log.i("DeviceInfo", "MSA - 2.5.0");
                        break;
                    case 20240726:
                        Log.i("DeviceInfo", "MSA - 2.5.1");
                        break;
                    case 20250430:
                        Log.i("DeviceInfo", "MSA - 2.7.0");
                        break;
                    case 20250830:
                        Log.i("DeviceInfo", "MSA - 2.8.0");
                        break;
                    default:
                        Log.i("DeviceInfo", "Unknown MSA Version: " + code);
                        break;
                }
                newSdk = true;
            }

        } catch (Throwable ignore) {
        }

        if (newSdk) {
            Log.i("DeviceInfo", "MSA - 1.0.26+");
            provider = new MsaLatestProvider();
            return true;
        }

        boolean is1022Version = false;
        try {
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // sdk_date is read from a fresh instance made by the no-argument constructor, so a
            // constructor that is inaccessible or throws counts as no match.
            Field field = clazz.getDeclaredField("sdk_date");
            field.setAccessible(true);
            Object obj = field.get(clazz.newInstance());
            if (obj != null) {
                // Exact string comparison; any other value falls through to the next probe, which
                // reads the same field again.
                is1022Version = TextUtils.equals((String) obj, "20200702");
            }
        } catch (Throwable ignore) {
        }

        if (is1022Version) {
            Log.i("DeviceInfo", "MSA - 1.0.22 ~ 1.0.25");
            provider = new MsaInterfacesProvider();
            return true;
        }

        boolean is1013Version = false;
        try {
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Field field = clazz.getDeclaredField("sdk_date");
            field.setAccessible(true);
            Object obj = field.get(clazz.newInstance());
            if (obj != null) {
                is1013Version = TextUtils.equals((String) obj, "2020011018");
            }
        } catch (Throwable e) {
        }

        if (is1013Version) {
            Log.i("DeviceInfo", "MSA - 1.0.13");
            provider = new MsaSupplierProvider();
            return true;
        }

        boolean is1010Version = false;
        try {
            // Only the presence of this class is checked; no version field is read.
            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            is1010Version = true;
        } catch (Throwable ignore) {
        }

        if (is1010Version) {
            Log.i("DeviceInfo", "MSA - 1.0.10 ~ 1.0.11");
            provider = new MsaCoreProvider();
            return true;
        }

        Log.e("DeviceInfo", "MSA - SDK not found.");
        // -1 is not an SDK status code; it marks the no-SDK case for the listener.
        if (OaidEvents.INSTANCE.eventListener != null) {
            OaidEvents.INSTANCE.eventListener.onMsaOaidInitFailed(-1, "未找到 MSA OAID SDK");
        }
        return false;
    }

    @Override
    public void getVaid(OaidCallback callback) {
        provider.getVaid(callback);
    }

    @Override
    public void getAaid(OaidCallback callback) {
        provider.getAaid(callback);
    }

    @Override
    public void init(Context context, String cert) {
        provider.init(context, cert);
    }

    @Override
    public void getOaid(OaidCallback callback) {
        provider.getOaid(callback);
    }
}
