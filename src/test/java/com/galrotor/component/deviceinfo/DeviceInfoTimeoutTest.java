/*
 * Checks getOAID's timeout on the main looper when the vendor id service never answers: nothing
 * has been delivered at 2.9 seconds, and one empty string has arrived by 3.1 seconds. A second
 * caller after that timeout gets its own empty answer after another full wait instead of reusing
 * the first result. Only the oaidprovider package is instrumented here, unlike DeviceInfoTest's
 * package.
 */
package com.galrotor.component.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A vendor whose id service never answers; a sandbox of its own, as the vendor is chosen once per
 * class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galrotor.component.deviceinfo.oaidprovider")
public class DeviceInfoTimeoutTest {

    @Test
    public void aSilentVendorServiceGivesAnEmptyOaidAfterThreeSeconds() {
        ShadowBuild.setManufacturer("samsung");
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        DeviceInfo.initOaid(null);
        List<String> ids = new CopyOnWriteArrayList<>();
        DeviceInfo.getOAID(ids::add);

        // idleFor advances the looper clock, so the timeout fires without real waiting; 2900 ms is
        // just under the three-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("[]", ids.toString());
        // 2900 + 200 = 3100 ms passes the limit, so exactly one empty id has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, ids.size());
        assertEquals("", ids.get(0));

        // a later caller, while the service still has not answered, waits its own three seconds
        DeviceInfo.getOAID(ids::add);
        // 3100 ms again passes the limit for the second caller, which adds a second empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("[, ]", ids.toString());
    }
}
