/*
 * Checks the ad SDK's start and its user activity report against the server records that
 * TapAdTestBase reads back. The init test first shows that a null config and a shortened media key
 * leave a new instance uninitialized. It then checks what the start done in setUp left behind: the
 * global config record and values, the dynamic params, the core enabled, telemetry sent and both
 * trackers registered.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's start and the report that needs no ad: init and the user activity report. */
@RunWith(RobolectricTestRunner.class)
public class TapAdSdkTest extends TapAdTestBase {

    @Test
    public void initRefusesBadConfigsAndAppliesTheGlobalConfig() throws Exception {
        // A new instance, not the one setUp started, so initialized reflects only the two calls
        // below.
        TapAdSdkImpl impl = new TapAdSdkImpl();
        impl.init(activity, null);
        // The media key cut to its first 63 characters; substring throws if the key is shorter.
        impl.init(activity, config(backend.AdRoutes.MEDIA_KEY.substring(0, 63)));
        assertFalse(impl.initialized);

        assertEquals(backend.AdRoutes.MEDIA_ID, last("global_config", "media_id", backend.AdRoutes.MEDIA_ID).getLong("media_id"));
        GlobalConfigResult global = GlobalConfigManager.InstanceHolder.INSTANCE.config;
        assertEquals("https://adn.gamehubapis-cn.example/notice/loss", global.lossNoticeUrl);
        // the server's dynamic params are kept, the telemetry queue runs with the server's host
        waitFor(() -> "0".equals(DynamicParamStore.getInstance().get("imei_collection_enable")));
        assertTrue(AdSdkCore.getInstance().enabled);
        waitFor(() -> records("telemetry").length() > 0);
        // the lifecycle and the permission and compliance trackers are registered
        waitFor(() -> LifecycleTracker.getInstance().registered.get()
                && PermissionComplianceTracker.getInstance().registered.get());
    }


    @Test
    public void userActivitiesAreReported() throws Exception {
        new UserActivityReporter().reportUserActivities(new UserAction[]{new UserAction(1, 1700000000L, 600L, 1)},
                TapAdManager.get().tapAdConfig, null);
        waitFor(() -> records("user_activities").length() > 0);
        JSONObject body = records("user_activities").getJSONObject(0).getJSONObject("body");
        // Only checks that 600 appears somewhere in the serialized body, which is passed as the
        // message so a failure shows it.
        assertTrue(body.toString(), body.toString().contains("600"));
    }
}
