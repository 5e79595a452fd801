/*
 * Checks that, when DeviceInfo.initOaid is given no certificate, the OAID is fetched from the
 * manufacturer's id content provider, handed to the getOAID callback, reported through the event
 * listener and stored in shared preferences. The manufacturer is set and a stub provider is
 * registered under the expected authority before DeviceInfo.init, so the vendor lookup finds both.
 * getOAID answers asynchronously, so the test polls, idling the main looper between sleeps, until
 * the callback fires. The listener turns every callback into a short string, so one list shows
 * which path ran.
 */
package com.galrotor.component.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The vendor is chosen once per class loader from the maker, so this class runs in a sandbox of
 * its own (its own instrumentation config).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galrotor.component.deviceinfo")
public class DeviceInfoTest {

    /** vivo's id provider on the phone. */
    public static class VivoIdProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with a key/value cursor; only a path ending in /OAID gets the
            // single OAID row, and any other path gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
            if (uri.getPath().endsWith("/OAID")) {
                cursor.addRow(new Object[]{"OAID", "vivo-oaid-1"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutMsaCertificateTheOaidComesFromTheVendorAndIsCached() throws Exception {
        // Must be set before DeviceInfo first picks its vendor, which the class comment says
        // happens once per class loader.
        ShadowBuild.setManufacturer("vivo");
        // Registers the stub under the authority the vendor lookup queries, so the OAID returned
        // comes from query above.
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        // Set before initOaid so the failure event raised for the missing certificate is recorded.
        DeviceInfo.setOnOaidEventListener(new OnOaidEventListener() {
            public void onMsaOaidInitSuccess(int code, String msg) {
                events.add("msa init " + code);
            }

            public void onMsaOaidInitFailed(int code, String msg) {
                events.add("msa init failed " + code);
            }

            public void onMsaGetOaidSuccess(String oaid, boolean isSupported, boolean isLimited, long costTimeMs) {
                events.add("msa " + oaid);
            }

            public void onMsaGetOaidFailed(boolean isSupported, boolean isLimited, String message, long costTimeMs) {
                events.add("msa failed");
            }

            public void onSqGetOaidSuccess(String oaid, String msg, long costTimeMs) {
                events.add("vendor " + oaid);
            }

            public void onSqGetOaidFailed(String msg, Throwable t, long costTimeMs) {
                events.add("vendor failed");
            }

            public void onGetOaidTimeout() {
                events.add("timeout");
            }

            public void onCacheGetOaidSuccess(String oaid) {
                events.add("cache " + oaid);
            }
        });
        DeviceInfo.init(app);
        // the H5 SDK has no MSA certificate
        DeviceInfo.initOaid(null);

        List<String> ids = new CopyOnWriteArrayList<>();
        DeviceInfo.getOAID(ids::add);
        // At most 200 rounds of 10 ms, about two seconds; each round idles the main looper so that
        // callbacks posted to it run.
        for (int i = 0; i < 200 && ids.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[vivo-oaid-1]", ids.toString());
        // A null certificate is expected to give the init-failure event with code 1008616, after
        // which the vendor path supplies the id.
        assertTrue(events.toString(), events.contains("msa init failed 1008616") && events.contains("vendor vivo-oaid-1"));
        // Read straight from the preferences file, this shows the id was stored for later calls.
        assertEquals("vivo-oaid-1", app.getSharedPreferences("sq_device_info_oaid", 0).getString("oaid", null));
    }
}
