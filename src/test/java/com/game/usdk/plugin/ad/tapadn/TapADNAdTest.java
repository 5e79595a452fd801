package com.game.usdk.plugin.ad.tapadn;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKAdPlugin;
import com.galrotor.component.deviceinfo.system.SystemInfo;
import com.qq.e.comm.util.StandIn;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.MediationTestBase;
import com.tapsdk.tapad.group.config.ConfigHelper;

import org.cocos2dx.javascript.GameSideTestBase;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        SystemInfo.cachedCpuCores = null;
        MediationTestBase.resetMediation();
    }

    /** The script starts the SDK and the player consents; then the game's ad settings start the plugin. */
    private void initAd(String exciteId) throws Exception {
        YqSdkMgr.sdkInitFinished();
        consent();
        YqSdkMgr.initAdData("{\"adAppId\":\"5001234\",\"sdkAdCde\":\"" + exciteId + "\",\"serverId\":\"7\",\"sceneId\":\"revive\"}");
        waitForJs("cc.OnSdkResultReturn(\"62\",\"{\\\"message\\\":\\\"success\\\",\\\"code\\\":1}\")");
    }

    @Test
    public void rewardVideoThroughTheMediation() throws Exception {
        initAd("10001");
        assertEquals(GameUSDKAdPlugin.AD_PLATFORM_TAPADN, GameUSDK.getInstance().getAdPlugin().getAdPlatform(activity));
        // the media config started every network the game's media runs
        for (AdNetworkType type : new AdNetworkType[]{AdNetworkType.AD_TT, AdNetworkType.AD_GDT, AdNetworkType.AD_IQY}) {
            assertTrue(type.getName(), ConfigHelper.getInstance().isAdNetworkInitialized(type));
        }
        // the preload only marks the video ready; showing it loads it
        waitForJs("cc.OnSdkResultReturn(\"64\",");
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
        initAd("10002");
        waitForJs("cc.OnSdkResultReturn(\"64\",");
        YqSdkMgr.showAd();
        waitForJs("cc.OnSdkResultReturn(\"70\",");
        assertEquals(-302, new JSONObject(result("OnSdkResultReturn(\"70\"").getString("data")).getInt("code"));
    }
}
