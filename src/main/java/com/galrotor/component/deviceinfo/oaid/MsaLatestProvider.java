/*
 * Drives the SDK variant that needs a certificate. It sets a timeout, passes cert to
 * MdidSdkHelper.InitCert, then calls InitSdk with a proxy for
 * com.bun.miitmdid.interfaces.IIdentifierListener. That proxy's lowercase onSupport delivers the
 * supplier as its first argument. Loading the class also tries to load four native libraries in
 * its static block.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MsaLatestProvider extends BaseOaidProvider {

    public MsaLatestProvider() {
    }

    @Override
    public int initSdk(Context context, String cert, InitCallback callback) {
        try {
            Class<?> mdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            // Sets a 5000 ms SDK timeout. A build without it, or a failure while invoking it, is
            // logged, and init continues.
            try {
                Method setGlobalTimeout = mdidSdkHelper.getMethod("setGlobalTimeout", long.class);
                setGlobalTimeout.invoke(mdidSdkHelper, 5000L);
            } catch (Throwable e) {
                Log.e("DeviceInfo", "MSA - setGlobalTimeout 接口不存在", e);
            }

            // InitCert runs before InitSdk; if the method is missing or throws, the attempt aborts
            // with 0.
            Method initCert = mdidSdkHelper.getMethod("InitCert", Context.class, String.class);
            initCert.invoke(null, context, cert);

            Class<?> listener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method initMethod = mdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, listener);
            Object proxyListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{listener}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String methodName = method.getName();
                    // In this variant the method name is lowercase and the supplier is args[0],
                    // unlike in the other providers.
                    if (TextUtils.equals(methodName, "onSupport")) {
                        callback.onSupplier(new MsaIdSupplier(args[0]));
                    }
                    return null;
                }
            });
            Object obj = initMethod.invoke(mdidSdkHelper, context, false, proxyListener);
            if (obj != null) {
                return (int) obj;
            }
        } catch (Throwable e) {
            Log.e("DeviceInfo", "MSA 1.10.26 init error.", e);
        }
        return 0;
    }

    @Override
    public boolean isVendorSupported() {
        // Returning true makes init report 1008616, without calling initSdk, when cert is empty.
        return true;
    }

    // Read by MsaSdkSelector so that the static block below runs.
    public static final int placeholder;
    static {
        placeholder = 0;
        // Each library is loaded in its own try, so a missing one is skipped silently and the rest
        // are still attempted.
        try {
            System.loadLibrary("nllvm1623827671");
        } catch (Throwable ignore) {
        }

        try {
            System.loadLibrary("nllvm1630571663641560568");
        } catch (Throwable ignore) {
        }

        try {
            System.loadLibrary("nllvm1632808251147706677");
        } catch (Throwable ignore) {
        }

        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable ignore) {
        }
    }
}
