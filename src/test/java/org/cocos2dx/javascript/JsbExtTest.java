/*
 * Checks JsbExt's static device and version getters against the Robolectric build values. It then
 * traces which id GetDeviceID returns as the test sets ANDROID_ID and adds the bbtChannel
 * metadata.
 */
package org.cocos2dx.javascript;

import android.os.Build;
import android.provider.Settings;

import org.cocos2dx.javascript.jsb.JsbExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The script's device and version calls. */
@RunWith(RobolectricTestRunner.class)
public class JsbExtTest extends GameSideTestBase {

    @Test
    public void deviceAndVersion() throws Exception {
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, JsbExt.GetDeviceModel());
        assertEquals("1.0", JsbExt.GetAppVersionName());
        assertEquals("1", JsbExt.GetAppVersionCode());
        // the install's own id is kept; without an Android id the device id is that one
        String newId = JsbExt.GetNewDeviceId();
        assertEquals(newId, JsbExt.GetNewDeviceId());
        assertEquals(newId, JsbExt.GetDeviceID());
        // Writing ANDROID_ID into the shadowed secure settings is what moves GetDeviceID from the
        // install id to this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", JsbExt.GetDeviceID());
        // a bbtChannel build takes the install's id
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("bbtChannel", "bbt01");
        // The metadata is changed in the shadow's package info, so the channel key applies without
        // rebuilding the activity. ANDROID_ID is still set here, yet the install id is expected.
        assertEquals(newId, JsbExt.GetDeviceID());
    }
}
