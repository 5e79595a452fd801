/*
 * Base class for binding-based OAID lookups. getOaidInfo binds the service from createIntent,
 * waits up to five seconds for the connection callback to hand over the binder through a one-slot
 * queue, passes it to queryOaid, then unbinds. Subclasses that read the ID another way override
 * getOaidInfo instead.
 */
package com.galrotor.component.deviceinfo.oaidprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class OaidSupplier {

    public final String name;

    /**
     * Capacity one: the connection callback puts the binder here and getOaidInfo polls it, moving
     * the binder from the callback thread to the waiting caller.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                Log.i("DeviceInfo", OaidSupplier.this.name + " OAID service connected.");
                // put blocks while the slot is full, for example when a binder from an earlier
                // bind was never taken.
                binderQueue.put(service);
            } catch (Throwable e) {
                Log.e("DeviceInfo", "Put OAID service to queue fail.", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("DeviceInfo", OaidSupplier.this.name + " OAID service disconnected.");
        }
    };

    public OaidSupplier(String name) {
        this.name = name;
    }

    public OaidResult getOaidInfo(Context context) {
        Intent intent = createIntent(context);
        boolean success = false;
        String oaid = "";
        String msg;
        Throwable error;
        try {
            boolean bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                try {
                    Log.i("DeviceInfo", name + " get OAID start.");

                    // Blocks the caller for at most 5000 ms; null means no onServiceConnected
                    // arrived in that time.
                    IBinder iBinder = binderQueue.poll(5000, TimeUnit.MILLISECONDS);
                    if (iBinder == null) {
                        msg = name + " get OAID timeout, service connect timeout.";
                        Log.e("DeviceInfo", msg);

                        error = null;
                    } else {
                        String result = queryOaid(context, iBinder);
                        oaid = result;
                        // Success is set whenever a binder arrived, even if queryOaid returned an
                        // empty string after an internal error.
                        success = true;
                        msg = name + " get OAID success:" + result;
                        Log.i("DeviceInfo", msg);

                        error = null;
                    }
                } catch (Throwable e) {
                    msg = name + " get OAID failed:" + e.getMessage();
                    Log.e("DeviceInfo", msg, e);


                    error = e;
                } finally {
                    Log.i("DeviceInfo", name + " get OAID finally:" + oaid);
                    // Unbinds on every path after a successful bind, including timeout and
                    // failure.
                    context.unbindService(connection);
                }
            } else {
                msg = name + " OAID service bind fail.";
                Log.e("DeviceInfo", msg);

                error = null;
            }
        } catch (Throwable e) {
            // Reached when bindService throws instead of returning false; the throwable is kept as
            // the error.
            msg = name + " OAID service not found.";
            Log.e("DeviceInfo", msg, e);
            error = e;
        }
        return new OaidResult(oaid, success, msg, error);
    }

    public abstract String queryOaid(Context context, IBinder binder);

    public abstract Intent createIntent(Context context);
}
