package com.game.usdk.plugin.ad.tapadn;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKAdPlugin;
import com.game.usdk.GameUSDKTestBase;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.qq.e.comm.util.StandIn;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.MediationTestBase;
import com.tapsdk.tapad.group.config.ConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game's reward video through the game SDK's ad plugin, which the manifest's SQ_AD_PLUGIN
 * points at TapADN: the mediation starts with the media the game server names, and the game's
 * reward ad runs through its space's waterfall and bidding.
 */
@RunWith(RobolectricTestRunner.class)
public class TapADNAdTest extends GameUSDKTestBase {

    @Before
    public void freshMediation() throws Exception {
        // an arm64 phone: the aggregated platform turns 32-bit-only devices away
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        MediationTestBase.resetMediation();
    }

    private void initAd() throws Exception {
        events.clear();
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
        waitFor(() -> events.contains("adInit") || events.toString().contains("adInitFail"));
        assertEquals(Arrays.asList("adInit"), events);
        events.clear();
    }

    private void play(String exciteId) {
        GameUADConfig config = new GameUADConfig.Builder().setZoneId(1).setSceneId("revive").setAdCde(exciteId)
                .setAdPlayModel(GameUADConfig.MODEL_LOAD).setMediaExtra("reward_42").build();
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
    public void rewardVideoThroughTheMediation() throws Exception {
        initSdk();
        assertEquals(GameUSDKAdPlugin.AD_PLATFORM_TAPADN, GameUSDK.getInstance().getAdPlugin().getAdPlatform(activity));
        initAd();
        // the media config started every network the game's media runs
        for (AdNetworkType type : new AdNetworkType[]{AdNetworkType.AD_TT, AdNetworkType.AD_GDT, AdNetworkType.AD_IQY}) {
            assertTrue(type.getName(), ConfigHelper.getInstance().isAdNetworkInitialized(type));
        }
        play("10001");
        waitFor(() -> events.contains("error -303"));
        // CSJ's bid of 300 beat GDT's and iQIYI's waterfall prices: shown, rewarded, closed
        assertEquals(Arrays.asList("show", "complete reward_42", "error -303"), events);
        assertTrue(StandInAds.NOTICES.stream().anyMatch(n -> n.startsWith("win:csj_reward_300:")));
        assertTrue(StandIn.NOTICES.stream().anyMatch(n -> n.startsWith("loss:gdt_reward_200:")));
    }

    @Test
    public void mediationErrorsReachTheGameAsTheListenersCodes() throws Exception {
        // the media runs only iQIYI, whom the interstitial space (CSJ's) does not name
        post("https://adn.gamehubapis-cn.example/dirichlet/test/media", "networks=1,4");
        initSdk();
        initAd();
        play("10002");
        waitFor(() -> events.contains("error -302"));
        assertEquals(Arrays.asList("error -302"), events);
    }
}
