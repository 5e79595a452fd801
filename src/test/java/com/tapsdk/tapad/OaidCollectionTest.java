package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OaidCollectionTest {
    static final String OAID = "5f1c2b7a-93d4-4e8e-a1b2-0c9d8e7f6a5b";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        OaidCache.cachedId = null;
        OaidCache.oaid = null;
        OaidProvider3.DEFAULT_REQUESTING.set(false);
    }

    /** Lenovo's id service as the phone would run it: answers isSupported and getOaid. */
    static Binder lenovoService(final String oaid) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DeviceIdInterface.DeviceIdHolder.DESCRIPTOR);
                reply.writeNoException();
                if (code == 3) {
                    reply.writeInt(1);
                } else {
                    reply.writeString(oaid);
                }
                return true;
            }
        };
    }

    String collect() throws InterruptedException {
        DeviceIdentifiers.Holder.INSTANCE.collect(app);
        long end = System.currentTimeMillis() + 10000;
        String oaid = "";
        while (oaid.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            oaid = DeviceIdentifiers.Holder.INSTANCE.getOaid();
        }
        return oaid;
    }

    @Test
    public void oaidOfTheVendorServiceIsCollectedAndKept() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LENOVO");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.zui.deviceidservice";
        shadowOf(app.getPackageManager()).installPackage(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"), lenovoService(OAID));

        assertEquals(OAID, collect());
        // kept for the next run of the app
        assertEquals(OAID, app.getSharedPreferences("tapad_oaid", 0).getString("td_c7a3", null));
    }

    @Test
    public void placeholderOaidOfTheServiceIsRefused() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LENOVO");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.zui.deviceidservice";
        shadowOf(app.getPackageManager()).installPackage(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
                lenovoService("00000000-0000-0000-0000-000000000000"));

        DeviceIdentifiers.Holder.INSTANCE.collect(app);
        long end = System.currentTimeMillis() + 10000;
        // the service answered (and was let go) before the id was judged
        while (shadowOf(app).getUnboundServiceConnections().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("", DeviceIdentifiers.Holder.INSTANCE.getOaid());
    }
}
