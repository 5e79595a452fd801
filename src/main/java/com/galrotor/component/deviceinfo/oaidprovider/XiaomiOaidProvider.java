/*
 * Reads the OAID by loading a system implementation class through reflection, creating it with its
 * no-argument constructor and invoking its getOAID(Context) method. Because getOaidInfo is
 * overridden to do this directly, createIntent and queryOaid only return an empty Intent and an
 * empty string. Every failure is caught and returned as an unsuccessful OaidResult carrying the
 * Throwable, so callers receive a result instead of an exception.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * <pre>
 *    @description: 小米OAID提供类
 * </pre>
 */
public final class XiaomiOaidProvider extends OaidSupplier {

    public XiaomiOaidProvider() {
        super("Xiaomi");
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent();
    }

    @Override
    public String queryOaid(Context context, IBinder service) {
        return "";
    }

    @Override
    public OaidResult getOaidInfo(Context context) {
        String oaid = "";
        boolean success = false;
        String message = "";
        Throwable error = null;
        try {
            // 1.获取 IdProviderImpl 类
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            // 2.获取 IdProviderImpl 实例
            Object instance = clazz.newInstance();
            // 3.获取类中的Method"getOAID"
            Method getOAIDMethod = clazz.getMethod("getOAID", Context.class);
            // 4.调用Method"getOAID"获取返回值
            Object result = getOAIDMethod.invoke(instance, context);
            // A null return counts as failure with an empty oaid; a non-String return would fail
            // the cast and land in the catch block below.
            if (result != null) {
                oaid = (String) result;
                success = true;
                Log.i("DeviceInfo", "Xiaomi get OAID success:" + oaid);
                message = "Xiaomi OAID is success.";
            } else {
                message = "Xiaomi OAID is null.";
            }
        } catch (Throwable e) {
            Log.e("DeviceInfo", "Xiaomi OAID not found.", e);
            message = "Xiaomi OAID not found.";
            error = e;
        }
        // Both outcomes share this one constructor call, with success, message and error set by
        // the branch taken.
        return new OaidResult(oaid, success, message, error);
    }
}
