/*
 * Both checks must pass: the media switch in DeviceIdentifiers and a granted READ_PHONE_STATE
 * permission; the permission is not checked when the switch is off, and a null context reads as
 * not granted.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.content.Context;

/**
 * Whether the SDK may read the phone state: the media allows it and the app holds the permission.
 */
public final class PhoneStatePermission {
    public static boolean isGranted(Context context) {
        return DeviceIdentifiers.Holder.INSTANCE.canUsePhoneState
                && PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
