/*
 * Follows the rewarded video through YqSdkMgr, with results returning to the script as
 * OnSdkResultReturn calls keyed by numeric codes. showAd before the ad plugin starts answers code
 * 70 carrying -307. initAdData starts the plugin, and a video loads on its own. isVideoAvailable
 * answers 1. showAd then runs the video to its close, and the reward carries the id given to
 * setAdUserId. A second show through showV2Ad repeats the sequence.
 */
package org.cocos2dx.javascript;

import com.galrotor.component.deviceinfo.system.SystemInfo;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;

/** The script's rewarded video over the game SDK's ad plugin (the manifest's TapADN mediation). */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends GameSideTestBase {

    private int count(String code) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly the
        // number of matches. For example, "aXbX" split on X gives 3 pieces, so 2 matches.
        return js().split("JS: cc.OnSdkResultReturn\\(\"" + code + "\",", -1).length - 1;
    }

    @Test
    public void videoLoadsPlaysAndRewards() throws Exception {
        // a 64-bit phone: the mediation doesn't run on 32-bit Arm
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        // The static cache is cleared so a value kept from an earlier test in the same JVM is not
        // reused after the ABI change.
        SystemInfo.cachedCpuCores = null;
        bootAndLogin();
        // before the ad plugin is started
        YqSdkMgr.showAd();
        waitForJs("cc.OnSdkResultReturn(\"70\",");
        assertEquals(-307, new JSONObject(result("OnSdkResultReturn(\"70\"").getString("data")).getInt("code"));
        // the game's ad settings, the plugin's start, then a video loads by itself
        YqSdkMgr.initAdData("{\"adAppId\":\"5001234\",\"sdkAdCde\":\"reward_code\",\"serverId\":\"7\",\"sceneId\":\"revive\"}");
        waitForJs("cc.OnSdkResultReturn(\"69\",");
        waitForJs("cc.OnSdkResultReturn(\"62\",\"{\\\"message\\\":\\\"success\\\",\\\"code\\\":1}\")");
        waitForJs("cc.OnSdkResultReturn(\"64\",");
        YqSdkMgr.isVideoAvailable();
        waitForJs("cc.OnSdkResultReturn(\"71\",");
        assertEquals(1, result("OnSdkResultReturn(\"71\"").getInt("code"));
        // shown, rewarded with the player's id, closed
        YqSdkMgr.setAdUserId("u42");
        YqSdkMgr.showAd();
        waitForJs("cc.OnSdkResultReturn(\"65\",");
        // Exactly one 66 so far shows the result was sent once for this show, not repeated.
        assertEquals(1, count("66"));
        JSONObject reward = result("OnSdkResultReturn(\"63\"");
        assertEquals("u42", new JSONObject(new JSONObject(reward.getString("data")).getString("msg")).getString("userId"));
        YqSdkMgr.showV2Ad("other_code");
        // showV2Ad passes another ad code. A second 65 shows a second video ran to its end, and 66
        // must then have risen to 2 as well.
        waitFor(() -> count("65") == 2);
        assertEquals(2, count("66"));
        assertEquals("2", YqSdkMgr.getAdPlatform());
    }
}
