/*
 * Initializes the SDK variant whose listener interface lives in com.bun.miitmdid.core. It first
 * calls JLibrary.InitEntry, then calls MdidSdkHelper.InitSdk with a dynamic proxy for that
 * interface, and turns the OnSupport callback into an MsaIdSupplier for BaseOaidProvider.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MsaCoreProvider extends BaseOaidProvider {

    public MsaCoreProvider() {
    }

    @Override
    public boolean isVendorSupported() {
        // Returning false means init never substitutes 1008616 for an empty cert, and cert is not
        // used by this variant.
        return false;
    }

    @Override
    public int initSdk(Context context, String cert, InitCallback callback) {
        try {
            Class<?> jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method initEntry = jLibrary.getMethod("InitEntry", Context.class);
            // This runs before InitSdk; if either class or method is absent, the whole attempt
            // falls into the catch and returns 0.
            initEntry.invoke(null, context);

            Class<?> clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listener = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            Method initMethod = clazz.getMethod("InitSdk", Context.class, boolean.class, listener);
            Object proxyListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{listener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String methodName = method.getName();
                    if (TextUtils.equals(methodName, "OnSupport")) {
                        // The supplier object is the second argument of OnSupport; every other
                        // listener method is ignored, and the proxy returns null.
                        callback.onSupplier(new MsaIdSupplier(args[1]));
                    }
                    return null;
                }
            });
            // The boolean argument is true here, unlike in MsaInterfacesProvider and
            // MsaLatestProvider.
            Object obj = initMethod.invoke(null, context, true, proxyListener);
            if (obj != null) {
                return (int) obj;
            }
        } catch (Throwable e) {
            Log.e("DeviceInfo", "MSA 1.10.10 init error.", e);
        }
        return 0;
    }
}
