/*
 * Reads the OAID from the device-ID service of the com.zui.deviceidservice package. supported()
 * throws an OaidException when that package cannot be found. doGet binds to the service through
 * OaidServiceConnection and passes getDeviceIdFromBinder to turn the bound binder into the id.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

public final class LenovoOaid implements IOAID {

    public final Context context;

    public LenovoOaid(Context context) {
        this.context = context;
    }

    @Override
    public final String getName() {
        return "Lenovo";
    }

    @Override
    public final void supported() {
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo pi = manager.getPackageInfo("com.zui.deviceidservice", 0);
            if (pi == null) {
                throw new OaidException("com.zui.deviceidservice package not fund");
            }
        } catch (final Throwable e) {
            throw new OaidException(e);
        }
    }

    @Override
    public final void doGet(IGetter getter) {
        final Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");

        OaidServiceConnection.bindAndGet(
                context,
                intent,
                getter,
                LenovoOaid::getDeviceIdFromBinder
        );
    }

    public static String getDeviceIdFromBinder(IBinder binder) throws RemoteException {
        final DeviceIdInterface service;
        if (binder == null) {
            service = null;
        } else {
            // An interface local to this process is used directly; otherwise calls go through a
            // proxy over the binder.
            IInterface iInterface = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (iInterface != null && iInterface instanceof DeviceIdInterface) {
                service = (DeviceIdInterface) iInterface;
            } else {
                service = new DeviceIdInterface.DeviceIdHolder.DeviceIdProxy(binder);
            }
        }

        if (service == null) {
            throw new OaidException("IDeviceidInterface is null");
        }

        // A service that reports no support throws instead of returning an id, as does a null
        // binder.
        if (!service.isSupported()) {
            throw new OaidException("IDeviceidInterface#isSupport return false");
        }

        return service.getOaid();
    }
}
