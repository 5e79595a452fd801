/*
 * Lazily provides one random UUID per install, stored in the tapad_device_info preferences under
 * fInstallId and cached in memory after the first successful read. Creating it also records the
 * install time under fInstall, keeping an older stored time if one exists. With no context, or
 * when preferences access throws, each call returns a new UUID and nothing is cached.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class InstallIdProvider {

    public final Context appContext;
    public volatile String installId;
    public final Object lock = new Object();

    public static volatile InstallIdProvider instance;

    public static InstallIdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallIdProvider.class) {
                if (instance == null) {
                    instance = new InstallIdProvider(context);
                }
            }
        }
        return instance;
    }

    public InstallIdProvider(Context context) {
        // Keeps the application context rather than the caller's; only the first caller's context
        // is used by the singleton.
        this.appContext = context.getApplicationContext();
    }

    public final String getInstallId() {
        // Fast path without locking; volatile makes an id cached by another thread visible here.
        if (installId != null) {
            return installId;
        }
        synchronized (lock) {
            if (installId != null) {
                return installId;
            }
            Context ctx = appContext;
            if (ctx == null) {
                return UUID.randomUUID().toString();
            }
            try {
                SharedPreferences sp = ctx.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE);
                String saved = sp.getString("fInstallId", null);
                if (TextUtils.isEmpty(saved)) {
                    saved = UUID.randomUUID().toString();
                    long oldInstall = sp.getLong("fInstall", 0L);
                    long install = oldInstall != 0L ? oldInstall : System.currentTimeMillis();
                    sp.edit().putString("fInstallId", saved).putLong("fInstall", install).apply();
                }
                installId = saved;
                return saved;
            } catch (Throwable t) {
                return UUID.randomUUID().toString();
            }
        }
    }
}
