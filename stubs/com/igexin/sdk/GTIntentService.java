package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Getui push's receiver service: the app declares a subclass in its manifest and
 * gets its client id there.
 */
public abstract class GTIntentService extends Service {

    public abstract void onReceiveClientId(Context context, String clientId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
