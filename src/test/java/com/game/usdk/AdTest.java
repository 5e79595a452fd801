/*
 * Ad plugin tests on top of GameUSDKTestBase, with the SQ_AD_PLUGIN meta-data removed before each
 * test so that getAdPlatform returns AD_PLATFORM_TT. initAd and loadAd wrap the plugin calls with
 * listeners that append short strings to the shared events list, and each test waits on that list.
 * The tests cover preloading and then playing a reward video, error code mapping, a game config
 * that turns ads off, event reporting to the backend log, and the personalised-ads switch in the
 * settings dialog.
 */
package com.game.usdk;

import android.app.Dialog;
import android.widget.Switch;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.weidget.GameUSDKAdSettingsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends GameUSDKTestBase {

    /** These run Pangle's path: the platform of a build whose manifest names no ad plugin. */
    @Before
    public void withoutAnAdPlugin() {
        // Removes the key from the package's own mutable meta-data, so the SDK sees no plugin when
        // it reads the manifest.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("SQ_AD_PLUGIN");
    }

    private void initAd() throws Exception {
        // initAd counts as done only once adInit appears in events.
        GameUSDK.getInstance().getAdPlugin().initAd(activity, "5001234", new GameUInitListener() {
            @Override
            public void initSuccess() {
                events.add("adInit");
            }

            @Override
            public void initFail(int code, String msg) {
                events.add("adInitFail " + code);
            }
        });
        waitFor(() -> events.contains("adInit"));
    }

    /** As AdVideoTools.showVideo asks for a reward video. */
    private void loadAd(String code, int model) {
        // The media extra set here is expected back in onAdComplete, as the first test checks.
        GameUADConfig config = new GameUADConfig.Builder().setZoneId(1).setSceneId("revive").setAdCde(code)
                .setAdPlayModel(model).setAutoPlayCachedAd(false).setHorizontal(false).setMediaExtra("reward_42").build();
        GameUSDK.getInstance().getAdPlugin().loadAd(activity, config, new GameULoadAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdComplete(String mediaExtra) {
                events.add("complete " + mediaExtra);
            }

            @Override
            public void onAdCached() {
                events.add("cached");
            }

            @Override
            public void onAdError(int code, String msg) {
                events.add("error " + code);
            }
        });
    }

    @Test
    public void rewardVideoPlaysAndRewards() throws Exception {
        initSdk();
        assertEquals(GameUSDKAdPlugin.AD_PLATFORM_TT, GameUSDK.getInstance().getAdPlugin().getAdPlatform(activity));
        initAd();
        // The preload call is expected to end in cached, so the test waits for that before
        // playing.
        loadAd("945001", GameUADConfig.MODEL_PRELOAD);
        waitFor(() -> events.contains("cached"));
        // Cleared so that the final list holds only the play call's events.
        events.clear();
        loadAd("945001", GameUADConfig.MODEL_LOAD);
        // The wait ends on -303, which the list below expects after show and complete.
        waitFor(() -> events.contains("error -303"));
        // shown, rewarded with the game's media extra, then closed
        assertEquals(Arrays.asList("show", "complete reward_42", "error -303"), events);
    }

    @Test
    public void adErrorsAreMappedToTheListenersCodes() throws Exception {
        initSdk();
        initAd();
        // An empty ad code is expected to end in -302.
        loadAd("", GameUADConfig.MODEL_LOAD);
        waitFor(() -> events.contains("error -302"));
    }

    @Test
    public void theGameConfigCanTurnAdsOff() throws Exception {
        // Ads are switched off on the backend only for init and restored in finally, so a failing
        // init cannot leave later tests with ads off.
        post("https://gameapi.example/test/init_config", "ad_state=0");
        try {
            initSdk();
        } finally {
            post("https://gameapi.example/test/init_config", "ad_state=1");
        }
        loadAd("945001", GameUADConfig.MODEL_LOAD);
        // No initAd and no wait here: loadAd must already have reported -306, and the list holds
        // only init's own event besides.
        assertEquals(Arrays.asList("initSuccess", "error -306"), events);
    }

    @Test
    public void adEventsAreReported() throws Exception {
        initSdk();
        initAd();
        // Counts the earlier ad_event entries so that the new entry is read at exactly that index.
        int reports = log("ad_event").length();
        GameUSDK.getInstance().getAdPlugin().reportAdEvent(1, "revive", 10, "{\"pos\":\"revive\"}");
        waitFor(() -> log("ad_event").length() > reports);
        // The event number 10 passed to reportAdEvent comes back as the string "10".
        assertEquals("10", log("ad_event").getJSONObject(reports).getString("event"));
        assertEquals("revive", log("ad_event").getJSONObject(reports).getString("scene_id"));
    }

    @Test
    public void personalisedAdSwitchReachesTheAdSdk() throws Exception {
        initSdk();
        initAd();
        GameUSDK.getInstance().getAdPlugin().openPersonalizedAdSettingsDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameUSDKAdSettingsDialog);
        Switch personalised = dialog.findViewById(id("personalized_ad_enable_state"));
        // Personalised ads start enabled, so one click turns them off.
        assertTrue(personalised.isChecked());
        personalised.performClick();
        assertEquals(false, GameUSDK.getInstance().getAdPlugin().isPersonalizedAdEnabled());
        // Takes the newest TTAdSdk log entry, which must carry the settings with personal_ads_type
        // set to 0.
        String settings = ShadowLog.getLogsForTag("TTAdSdk").get(ShadowLog.getLogsForTag("TTAdSdk").size() - 1).msg;
        assertTrue(settings.contains("{\"name\":\"personal_ads_type\",\"value\":\"0\"}"));
    }
}
