/*
 * Reads a device advertising id through a vendor id-provider class loaded by reflection.
 * supported() must run first: it loads the class and creates an instance, and throws OaidException
 * if either step fails. doGet then asks for the OAID, falls back to the AAID when that is empty,
 * and passes the id to the getter. It reports an error instead when the provider was never loaded,
 * the result is empty or a reflective call throws.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 小米 OAID 提供者
 *
 */
public final class OaidQueryProvider implements IOAID {
    public final Context context;
    public Object instance;
    public Class<?> clazz;

    public OaidQueryProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "Xiaomi";
    }

    @Override
    public void supported() {
        try {
            clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            instance = clazz.newInstance();
        } catch (Throwable throwable) {
            throw new OaidException(throwable);
        }
    }

    /**
     * 获取 OAID 或 AAID
     *
     * @return OAID/AAID
     */
    public String queryOaid() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Each reflective lookup throws if the method is missing; an empty OAID leads to a second
        // call for the AAID.
        Method oaidMethod = clazz.getMethod("getOAID", Context.class);
        String result = (String) oaidMethod.invoke(instance, context);

        if (TextUtils.isEmpty(result)) {
            Method aaidMethod = clazz.getMethod("getAAID", Context.class);
            result = (String) aaidMethod.invoke(instance, context);
        }

        return result;
    }

    @Override
    public void doGet(IGetter getter) {
        if (clazz == null || instance == null) {
            getter.onOAIDGetError(new OaidException("Xiaomi IdProvider not exists"));
            return;
        }

        try {
            String id = queryOaid();
            // An empty result is turned into an exception so the catch below sends it to
            // onOAIDGetError.
            if (id == null || id.length() == 0) {
                throw new OaidException("OAID query failed");
            } else {
                getter.onOAIDGetComplete(id);
            }
        } catch (Exception e) {
            getter.onOAIDGetError(e);
        }
    }
}
