/*
 * Adapts OaidManager to the OaidProvider callback interface. init only stores the context, getOaid
 * passes OaidManager's result to the callback on the calling thread, and the AAID and VAID getters
 * always report an empty string.
 */
package com.galrotor.component.deviceinfo.provider;

import android.content.Context;

import com.galrotor.component.deviceinfo.callback.OaidCallback;
import com.galrotor.component.deviceinfo.callback.OaidProvider;
import com.galrotor.component.deviceinfo.oaid.sq.OaidManager;

public class ManagerOaidProvider implements OaidProvider {

    public Context context;

    @Override
    public void init(Context context, String appKey) {
        this.context = context;
    }

    @Override
    public void getAaid(OaidCallback callback) {
        callback.onResult("");
    }

    @Override
    public void getOaid(OaidCallback callback) {
        Context context = this.context;
        // Before init, or after init with a null context, the callback gets an empty string and
        // OaidManager is not called.
        if (context == null) {
            callback.onResult("");
            return;
        }
        String oaid = OaidManager.getOAID(context);
        callback.onResult(oaid);
    }

    @Override
    public void getVaid(OaidCallback callback) {
        callback.onResult("");
    }
}
