/*
 * Starts the install trampoline activity for a downloaded APK, passing along tracking data built
 * from the ad.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;

/**
 * Hands a downloaded and verified APK to the install trampoline.
 */
public final class ApkInstaller {

    public static void install(Context context, AdInfo adInfo, File apk) {
        Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(context, apk,
                AdTrackingData.fromAdInfo(adInfo, null), null);
        // NEW_TASK is needed because the context given may not be an activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
