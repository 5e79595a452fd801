package com.lanrato.h5gamessdk;

import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.lanrato.h5gamessdk.H5SdkRule.call;
import static com.lanrato.h5gamessdk.H5SdkRule.requests;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Media-channel attribution through ThirdDataReportManager, and the joint-debugging tool init starts. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private static final String RULE = "reporting.example/api/v1/callback/pay-rule/compute";
    private static final String CHECK = "plato-api.example/api/v1/callback/joint-debugging/device/check";

    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    @Test
    public void purchaseIsReportedToTheMediaChannelByTheBackEndsRule() throws Exception {
        sdk.init();
        // Reporter type 1 is expected from the package's channel; the purchase, reported with
        // false, is checked at the rule route first, whose answer must carry _code 1, and then at
        // AppLog with amount=6 for "6.8".
        assertEquals(1, ThirdDataReportManager.getInstance().getReporterType());
        int rules = requests(RULE).length();
        int events = AppLog.EVENTS.size();
        ThirdDataReportManager.getInstance().reportPurchase(false, "SQ-attr", "6.8");
        waitFor(() -> requests(RULE).length() > rules);
        assertEquals(1, requests(RULE).getJSONObject(rules).getInt("_code"));
        waitFor(() -> AppLog.EVENTS.subList(events, AppLog.EVENTS.size()).toString().contains("purchase"));
        assertTrue(AppLog.EVENTS.get(AppLog.EVENTS.size() - 1).contains("amount=6"));
    }

    @Test
    public void listedDeviceGetsTheJointDebuggingButton() throws Exception {
        final String[] oaid = new String[1];
        // The OAID arrives through a callback, so it is polled for before the device is listed.
        DeviceInfo.getOAID(id -> oaid[0] = id);
        waitFor(() -> oaid[0] != null);
        call("https://plato-api.example/test/debug_device", Collections.singletonMap("oaid", oaid[0]));
        // The finally block turns the listing off with on=0 even when the checks fail, so later
        // tests' init sees an unlisted device.
        try {
            joinDebugging(oaid[0]);
        } finally {
            Map<String, String> off = new HashMap<>();
            off.put("oaid", oaid[0]);
            off.put("on", "0");
            call("https://plato-api.example/test/debug_device", off);
        }
    }

    private void joinDebugging(String oaid) throws Exception {
        int checks = requests(CHECK).length();
        sdk.init();
        SharedPreferences mock = sdk.activity.getSharedPreferences("data_report_mock", 0);
        // Init's check must set the mock flag in data_report_mock; the last CHECK request must
        // carry this OAID, "first" must read false, and a popup window must appear.
        waitFor(() -> mock.getBoolean("mock", false));
        JSONArray sent = requests(CHECK);
        assertTrue(sent.length() > checks);
        assertEquals(oaid, sent.getJSONObject(sent.length() - 1).getString("oaid"));
        assertEquals(false, mock.getBoolean("first", true));
        waitFor(() -> shadowOf(sdk.activity.getApplication()).getLatestPopupWindow() != null);
    }
}
