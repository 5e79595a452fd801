package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Getui push's long-running service; the app declares a subclass in its manifest.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
