/*
 * Robolectric tests driving the game's reward ads from the script bridge YqSdkMgr down to the
 * TapADN mediation, judged by the cc.OnSdkResultReturn calls the script receives. Every test goes
 * through initAd, which marks the SDK ready, gives consent, hands over the ad settings and waits
 * for result 62 with code 1; only after that are showAd or showV2Ad called. The @Before step fixes
 * the device ABI and resets the mediation's statics so each test starts a fresh mediation. Tests
 * reshape the back end by posting to its test routes, the media before initAd and a space after
 * it.
 */
package com.game.usdk.plugin.ad.tapadn;

import android.app.NotificationManager;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKAdPlugin;
import com.galrotor.component.deviceinfo.system.SystemInfo;
import com.qq.e.comm.util.StandIn;
import com.tapsdk.tapad.AdDownloadTest;
import com.tapsdk.tapad.DownloadNotifier;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.MediationTestBase;
import com.tapsdk.tapad.group.config.ConfigHelper;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.cocos2dx.javascript.GameSideTestBase;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's reward video from the script's calls, through the game SDK's ad plugin, which the
 * manifest's SQ_AD_PLUGIN points at TapADN: the mediation starts with the media the game server
 * names, and the game's reward ad runs through its space's waterfall and bidding.
 */
@RunWith(RobolectricTestRunner.class)
public class TapADNAdTest extends GameSideTestBase {

    @Before
    public void shippedAdPlugin() throws Exception {
        // an arm64 phone: the aggregated platform turns 32-bit-only devices away
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        // Cleared together with the ABI change so a value cached by an earlier test is not reused;
        // resetMediation then drops mediation state left from before.
        SystemInfo.cachedCpuCores = null;
        MediationTestBase.resetMediation();
    }

    /** The script starts the SDK and the player consents; then the game's ad settings start the plugin. */
    private void initAd(String exciteId) throws Exception {
        YqSdkMgr.sdkInitFinished();
        consent();
        // The settings are one JSON string: exciteId goes in as sdkAdCde, so each test picks its
        // ad code, e.g. "10001" for the reward video, while adAppId, serverId and sceneId stay
        // fixed.
        YqSdkMgr.initAdData("{\"adAppId\":\"5001234\",\"sdkAdCde\":\"" + exciteId + "\",\"serverId\":\"7\",\"sceneId\":\"revive\"}");
        // Waits for result 62 whose escaped payload is {"message":"success","code":1}, which the
        // tests take as the plugin being started.
        waitForJs("cc.OnSdkResultReturn(\"62\",\"{\\\"message\\\":\\\"success\\\",\\\"code\\\":1}\")");
    }

    @Test
    public void rewardVideoThroughTheMediation() throws Exception {
        initAd("10001");
        // The manifest setting must select TapADN as the platform, and each network of the media
        // must report itself initialised.
        assertEquals(GameUSDKAdPlugin.AD_PLATFORM_TAPADN, GameUSDK.getInstance().getAdPlugin().getAdPlatform(activity));
        // the media config started every network the game's media runs
        for (AdNetworkType type : new AdNetworkType[]{AdNetworkType.AD_TT, AdNetworkType.AD_GDT, AdNetworkType.AD_IQY}) {
            assertTrue(type.getName(), ConfigHelper.getInstance().isAdNetworkInitialized(type));
        }
        // the preload only marks the video ready; showing it loads it
        waitForJs("cc.OnSdkResultReturn(\"64\",");
        // Result 64 must arrive before showing and result 65 after it; the reward result 63 is
        // checked last.
        YqSdkMgr.showAd();
        waitForJs("cc.OnSdkResultReturn(\"65\",");
        // CSJ's bid of 300 beat GDT's and iQIYI's waterfall prices; its video showed and rewarded
        assertTrue(StandInAds.NOTICES.stream().anyMatch(n -> n.startsWith("win:csj_reward_300:")));
        assertTrue(StandIn.NOTICES.stream().anyMatch(n -> n.startsWith("loss:gdt_reward_200:")));
        assertTrue(js().contains("JS: cc.OnSdkResultReturn(\"63\","));
    }

    @Test
    public void mediationErrorsReachTheScriptWithTheListenersCodes() throws Exception {
        // the media runs only iQIYI, whom the interstitial space (CSJ's) does not name
        post("https://adn.gamehubapis-cn.example/dirichlet/test/media", "networks=4");
        // With the media changed first, initAd starts the mediation from it; showing then ends in
        // result 70, whose data carries the listener's code -302.
        initAd("10002");
        waitForJs("cc.OnSdkResultReturn(\"64\",");
        YqSdkMgr.showAd();
        waitForJs("cc.OnSdkResultReturn(\"70\",");
        // result returns the script call's JSON; its data field is itself a JSON string, parsed
        // again to read the code.
        assertEquals(-302, new JSONObject(result("OnSdkResultReturn(\"70\"").getString("data")).getInt("code"));
    }

    @Test
    public void tapAdsVideoDownloadsItsAppForTheInstaller() throws Exception {
        // on Wi-Fi with free storage, no download of an earlier test around
        AdDownloadTest.restart();
        // Posted after initAd, this space is what showV2Ad for 10005 reads: a single bidding entry
        // on network 1 with price 0.
        initAd("reward_code");
        // a space served by TapAd's own network, with the ad server's reward space
        post("https://adn.gamehubapis-cn.example/dirichlet/test/space", "{\"space_id\":10005,\"ad_type\":2,"
                + "\"bits\":[{\"network\":1,\"id\":\"2001\",\"price\":0,\"bidding\":1,\"level\":1}]}");
        YqSdkMgr.showV2Ad("10005");
        // startNext returns the activity the ad call started; clicking its banner must start the
        // install-or-open activity, relabel the action button with the install text, and post a
        // notification under the id DownloadNotifier keeps for the ad's package.
        Stub_Standard_Landscape_Activity screen = (Stub_Standard_Landscape_Activity) startNext();
        screen.landscapeBanner.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("立即安装", screen.landscapeBanner.actionButton.getText().toString());
        // the download's notification, which offers the install
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(DownloadNotifier.notificationIds.get("com.example.standin.game")));
    }
}
