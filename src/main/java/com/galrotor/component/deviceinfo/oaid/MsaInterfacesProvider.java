/*
 * Initializes the SDK variant whose listener is com.bun.miitmdid.interfaces.IIdentifierListener.
 * It calls MdidSdkHelper.InitSdk directly, without JLibrary.InitEntry, and turns OnSupport into an
 * MsaIdSupplier.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MsaInterfacesProvider extends BaseOaidProvider {

    public MsaInterfacesProvider() {
    }

    @Override
    public boolean isVendorSupported() {
        // Returning false means an empty cert never short-circuits init, and cert is not used by
        // this variant.
        return false;
    }

    @Override
    public int initSdk(final Context context, String cert, InitCallback callback) {
        try {
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method method = clazz.getMethod("InitSdk", Context.class, boolean.class, listener);
            Object proxyListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{listener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method itemMethod, Object[] args) {
                    String methodName = itemMethod.getName();
                    if (TextUtils.equals(methodName, "OnSupport")) {
                        // As in the core variant, the supplier is args[1], and the proxy answers
                        // every method with null.
                        callback.onSupplier(new MsaIdSupplier(args[1]));
                    }
                    return null;
                }
            });
            // Returns InitSdk's status code; a null result or any reflection failure gives 0,
            // which init maps to its generic failure message.
            Object obj = method.invoke(null, context, false, proxyListener);
            if (obj != null) {
                return (int) obj;
            }
        } catch (Throwable e) {
            Log.e("DeviceInfo", "MSA 1.10.22 init error.", e);
        }
        return 0;
    }
}
