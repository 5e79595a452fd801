/*
 * Runs a reward video through the mediation from start to finish. Once the mediation has started,
 * all three networks must be initialized. A single auto-show call for space 10001 then both loads
 * and shows the ad, and each listener callback is appended to the events list. The test passes
 * only if the list ends up as exactly show, a verified reward and close, in that order.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.config.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoMediationTest extends MediationTestBase {

    @Test
    public void rewardVideoThroughTheMediation() throws Exception {
        initMediation();
        assertTrue(ConfigHelper.getInstance().isAdNetworkInitialized(AdNetworkType.AD_TT));
        assertTrue(ConfigHelper.getInstance().isAdNetworkInitialized(AdNetworkType.AD_GDT));
        assertTrue(ConfigHelper.getInstance().isAdNetworkInitialized(AdNetworkType.AD_IQY));
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(10001).build();
        DirichletAdManager.get().createAdNative(activity).showRewardVideoAutoAd(request, activity,
                new DirichletAdNative.RewardVideoAutoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        events.add("error " + code + " " + msg);
                    }

                    @Override
                    public void onAdShow() {
                        events.add("show");
                    }

                    @Override
                    public void onAdClose() {
                        events.add("close");
                    }

                    @Override
                    public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
                        events.add("reward " + verify);
                    }

                    @Override
                    public void onAdClick() {
                        events.add("click");
                    }
                });
        // Stopping on an error as well keeps a failed load from blocking the wait. The assertion
        // below then fails and prints the error text held in the list.
        waitFor(() -> events.contains("close") || events.toString().contains("error"));
        assertEquals(Arrays.asList("show", "reward true", "close"), events);
    }
}
