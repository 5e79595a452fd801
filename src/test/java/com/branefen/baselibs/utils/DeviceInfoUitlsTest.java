/*
 * Checks DeviceInfoUitls under Robolectric with a fixed ANDROID_ID. The checks cover the platform
 * string, a stable 32-hex-digit union id, the OAID-based second id and the width-by-height
 * resolution text.
 */
package com.branefen.baselibs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.galrotor.component.deviceinfo.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUitlsTest {

    @Test
    public void unionDeviceIdsComeFromTheAndroidIdAndTheOaid() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before DeviceInfo.init, so the id helpers below read this value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfo.init(context);

        assertEquals("android", DeviceInfoUitls.getDevicePlate());
        String code = DeviceInfoUitls.getUnionDeviceId(context);
        assertTrue(code, code.matches("[0-9a-f]{32}"));
        // kept: the same code on the next call
        assertEquals(code, DeviceInfoUitls.getUnionDeviceId(context));
        // An empty OAID yields an empty id rather than a hash.
        assertEquals("", DeviceInfoUitls.getUnionDeviceId2(context, ""));
        String androidId = DeviceInfo.getAndroidId();
        // The second id is the MD5 of the OAID, the Android id and the literal "&GUEST&", joined
        // in that order. The Android id is read back from DeviceInfo rather than assumed.
        assertEquals(CommonUtils.getMd5EncryptionStr("oaid-1" + androidId + "&GUEST&"), DeviceInfoUitls.getUnionDeviceId2(context, "oaid-1"));
        assertTrue(DeviceInfoUitls.getScreenResolution(context).matches("\\d+x\\d+"));
    }
}
