/*
 * Checks the telemetry the mediation sends during init and one reward load by reading the
 * telemetry records back from the server. event looks up the newest record for one event whose
 * properties hold a given value. The second test swaps the media config route for a failing one
 * and only needs initMediation to return.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The mediation's telemetry: status events of init and load go, with the common fields, to the
 * telemetry server the media config names.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTelemetryTest extends MediationTestBase {

    /**
     * Refetches all records on each call, so waitFor sees new ones; a record without properties
     * makes getJSONObject throw.
     */
    private static JSONObject event(SdkStatusEvent event, String key, Object value) throws Exception {
        JSONArray records = get("https://adn.gamehubapis-cn.example/test/records?kind=telemetry");
        for (int i = records.length() - 1; i >= 0; i--) {
            JSONObject record = records.getJSONObject(i);
            JSONObject properties = record.getJSONObject("properties");
            if (event.getValue().equals(record.getString("event")) && String.valueOf(value).equals(properties.optString(key))) {
                return properties;
            }
        }
        return null;
    }

    @Test
    public void loadEventsReachTheTelemetryServer() throws Exception {
        initMediation();
        // An id from 50000 to 59999 that varies with the clock, so records of earlier loads match
        // only by chance; a nanoTime ending in 1234 gives 51234.
        long spaceId = 50000 + System.nanoTime() % 10000;
        space(spaceId, 2, bit(2, "csj_telemetry_400", 0, 1, 1), bit(4, "iqy_telemetry_100", 0, 1, 1));
        Object[] loaded = new Object[1];
        DirichletAdManager.get().createAdNative(activity).loadRewardVideoAd(
                new DirichletAdRequest.Builder().withSpaceId(spaceId).build(), new DirichletAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        loaded[0] = msg;
                    }

                    @Override
                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        loaded[0] = ad;
                    }
                });
        waitFor(() -> event(SdkStatusEvent.DIRICHLET_AD_FILL, "ad_space_id", spaceId) != null);
        JSONObject fill = event(SdkStatusEvent.DIRICHLET_AD_FILL, "ad_space_id", spaceId);
        assertNotNull(event(SdkStatusEvent.DIRICHLET_AD_CODEBIT_LOSS, "network_space_id", "iqy_telemetry_100"));
        // 400 is the suffix of the winning code id; both bits are configured with price 0.
        assertEquals("400", fill.getString("price"));
        assertEquals(String.valueOf(backend.AdRoutes.MEDIA_ID), fill.getString("media_id"));
        assertEquals("5.1.2.4", fill.getString("sdk_version"));
        JSONObject win = event(SdkStatusEvent.DIRICHLET_AD_CODEBIT_WIN, "network_space_id", "csj_telemetry_400");
        // The win and fill events carry the same request id, which ties them to one load.
        assertEquals(fill.getString("request_id"), win.getString("request_id"));
        // GDT has no bit in this space, so this event comes from the mediation's start, not from
        // the load.
        assertNotNull(event(SdkStatusEvent.DIRICHLET_AD_NETWORK_SDK_INIT_SUCCESS, "ad_network_type", AdNetworkType.AD_GDT.getValue()));
    }

    @Test
    public void initEndsWhenTheMediaConfigRequestFails() throws Exception {
        backend.BackendServer.route("adn.gamehubapis-cn.example", "/dirichlet/v1/media_config",
                r -> backend.BackendServer.Response.status(500));
        try {
            // the listener hears of the init (TapAd's own network still starts) instead of waiting
            initMediation();
        } finally {
            // Restores the normal routes even when init times out, so later tests get a working
            // media config.
            backend.MediationRoutes.register();
        }
    }
}
