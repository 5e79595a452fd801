package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Getui push: initialize hands out this device's client id (made once and kept in
 * preferences) to the GTIntentService subclass the manifest declares, and starts the manifest's
 * PushService subclass.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;
    private Class<?> pushActivity;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private void registerPushActivity(Context context, Class<?> activityClass) {
        pushActivity = activityClass;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    public void initialize(final Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        final String clientId = cid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(app, clientId);
            }
        });
    }

    private void deliver(Context app, String clientId) {
        try {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> cls = Class.forName(info.name);
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    log("client id: " + clientId);
                    ((GTIntentService) cls.newInstance()).onReceiveClientId(app, clientId);
                } else if (PushService.class.isAssignableFrom(cls)) {
                    app.startService(new Intent(app, cls));
                }
            }
        } catch (Exception e) {
            log("initialize failed: " + e);
        }
    }

    private void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }
}
