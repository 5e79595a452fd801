package com.tapsdk.tapad;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

/**
 * Ionia, the security module: switched on by the ad server's config, it loads the app's security
 * module, takes the config's security input, resolves the device's eid and gets a device token,
 * and after an ad's show and close asks for a new token for that request.
 */
@RunWith(RobolectricTestRunner.class)
public class IoniaTest extends RuntimeTestBase {

    @Before
    public void freshIonia() {
        IoniaManager ionia = IoniaManager.INSTANCE;
        ionia.securityModule = null;
        ionia.securityReady = false;
        ionia.initInProgress = false;
        ionia.refreshScheduled = false;
        ionia.currentConfig = null;
        ionia.pendingConfig = null;
        ionia.eid = null;
        ionia.cachedPayload = null;
        ionia.lastSecurityInput = null;
        ionia.retryCount = 0;
        ionia.normalAttempts = 0;
        ionia.forcedAttempts = 0;
        ionia.pendingEvents.clear();
    }

    @After
    public void ioniaOff() throws Exception {
        post("ionia", new JSONObject().put("off", true));
    }

    private static JSONArray since(int from) throws Exception {
        JSONArray all = get("ionia_log");
        JSONArray out = new JSONArray();
        for (int i = from; i < all.length(); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    @Test
    public void securityInputAndAdEventsReachTheServerThroughTheSecurityModule() throws Exception {
        int from = get("ionia_log").length();
        post("ionia", new JSONObject().put("seed",
                Base64.getEncoder().encodeToString("seed-42".getBytes(StandardCharsets.UTF_8))));
        initSdk();
        waitFor(() -> since(from).length() >= 2);
        JSONArray log = since(from);
        JSONObject resolve = log.getJSONObject(0);
        JSONObject enrich = log.getJSONObject(1);
        String eid = IoniaManager.INSTANCE.eid;
        assertEquals("resolve", resolve.getString("kind"));
        assertEquals(InstallIdProvider.getInstance(app).getInstallId(), resolve.getString("app_install_id"));
        assertEquals(eid, resolve.getString("eid"));
        assertEquals(eid, app.getSharedPreferences("ionia_security", 0).getString("eid", ""));
        // The first token request carries the security input.
        assertEquals("enrich", enrich.getString("kind"));
        assertEquals(1, enrich.getInt("mode"));
        assertEquals(eid, enrich.getString("eid"));
        assertEquals("seed-42", enrich.getString("payload"));

        IoniaManager.INSTANCE.show("ad-1", "req-1");
        IoniaManager.INSTANCE.close("ad-1", "req-1");
        waitFor(() -> since(from).length() >= 3);
        JSONObject trigger = since(from).getJSONObject(2);
        assertEquals(2, trigger.getInt("mode"));
        assertEquals("req-1", trigger.getString("trigger"));
        assertEquals(eid, trigger.getString("eid"));
    }
}
