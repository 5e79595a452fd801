/*
 * Wraps the SDK's identifier-supplier object and looks up its no-argument methods once by
 * reflection, so that BaseOaidProvider can later call getOAID, getVAID, getAAID and isLimited
 * without linking against the SDK. Each lookup has its own try, so a missing method leaves only
 * its own field null.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.util.Log;

import java.lang.reflect.Method;

public final class MsaIdSupplier {

    /**
     * The raw SDK object, used as the receiver for every reflected call.
     */
    public final Object supplier;

    public Method isSupportedMethod;

    @Deprecated
    public Method isLimitedMethod;

    public Method oaidMethod;
    public Method vaidMethod;
    public Method aaidMethod;

    public MsaIdSupplier(Object supplier) {
        this.supplier = supplier;

        Class<?> clazz = supplier.getClass();
        try {
            isSupportedMethod = clazz.getMethod("isSupported");
        } catch (Throwable ignore) {
        }

        try {
            isLimitedMethod = clazz.getMethod("isLimited");
        } catch (Throwable ignore) {
        }

        try {
            oaidMethod = clazz.getMethod("getOAID");
        } catch (Throwable ignore) {
        }

        try {
            vaidMethod = clazz.getMethod("getVAID");
        } catch (Throwable ignore) {
        }

        try {
            aaidMethod = clazz.getMethod("getAAID");
        } catch (Throwable ignore) {
        }

        try {
            clazz.getMethod("shutDown");
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns false when the method is missing, throws, or returns null; it returns true only when
     * the SDK returns true.
     */
    public boolean isSupported() {
        boolean isSupported = false;
        if (isSupportedMethod != null) {
            try {
                Object result = isSupportedMethod.invoke(supplier);
                if (result != null) {
                    isSupported = (boolean) result;
                    if (!isSupported) {
                        Log.w("DeviceInfo", "MSA - 该设备不支持获取匿名设备标识符");
                    }
                }
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - 请求判断是否支持获取匿名设备标识符失败", e);
            }
        }
        return isSupported;
    }
}
