/*
 * Drives one reward load through the mediation with the fallback capsule switched on in the
 * space's extra info, shows the ad, and finds the capsule view in the screen the network starts.
 * The listener records every callback in order, so the final assertion proves the reward came from
 * the capsule tap, before the close, with no video completion in between. capsuleOf searches the
 * screen's view tree, and waitFor's looper idling is what lets the capsule's countdown run.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.AnimatedView;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reward fallback capsule: when the space's extra info turns it on for the network, it shows
 * over the network's reward screen, counts down while that screen is in front, and once the time
 * is up a tap grants the reward the network has not given yet and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FallbackCapsuleTest extends MediationTestBase {

    /**
     * Depth-first search that returns the first AnimatedView in pre-order, or null when the tree
     * holds none.
     */
    private static AnimatedView capsuleOf(View view) {
        if (view instanceof AnimatedView) {
            return (AnimatedView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AnimatedView found = capsuleOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void capsuleOverTheNetworksRewardScreenClosesItWithTheReward() throws Exception {
        initMediation();
        // A countdown of 0.5 seconds, style variant B (checked below) and an allowlist of GDT; the
        // space's only bit is network 3, which NetworkPathsTest names GDT.
        JSONObject capsule = new JSONObject().put("enable", 1).put("countdown_seconds", 0.5)
                .put("variant", "B").put("adn_allowlist", new JSONArray().put("GDT"));
        // extra_info goes in as a JSON string, not as a nested object.
        postJson(MEDIATION + "test/space", new JSONObject().put("space_id", 40001).put("ad_type", 2)
                .put("extra_info", new JSONObject().put("reward_video_fallback_capsule", capsule).toString())
                .put("bits", new JSONArray().put(new JSONObject().put("network", 3).put("id", "gdt_capsule_100").put("bidding", 1))));
        // Holds the ad, or the error message; an error would surface as a ClassCastException at
        // the cast below.
        Object[] loaded = new Object[1];
        DirichletAdManager.get().createAdNative(activity).loadRewardVideoAd(
                new DirichletAdRequest.Builder().withSpaceId(40001).withRewardAmount(3).withRewardName("gem").build(),
                new DirichletAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        loaded[0] = msg;
                    }

                    @Override
                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        loaded[0] = ad;
                    }
                });
        waitFor(() -> loaded[0] != null);
        DirichletRewardVideoAd ad = (DirichletRewardVideoAd) loaded[0];
        List<String> seen = new ArrayList<>();
        ad.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
            public void onAdShow() {
                seen.add("show");
            }

            public void onAdVideoBarClick() {
            }

            public void onAdClose() {
                seen.add("close");
            }

            public void onVideoComplete() {
                seen.add("complete");
            }

            public void onVideoError() {
            }

            public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
                seen.add("reward " + amount + " " + name);
            }

            public void onSkippedVideo() {
            }
        });
        ad.show(activity);
        // show launches the network's own screen; startNext builds it in Robolectric so its views
        // exist.
        Activity screen = startNext();
        waitFor(() -> capsuleOf(screen.getWindow().getDecorView()) != null);
        AnimatedView view = capsuleOf(screen.getWindow().getDecorView());
        assertEquals("B", view.content.styleType);
        // before the countdown ends a tap does nothing
        view.performClick();
        assertTrue(seen.toString(), !seen.contains("close"));
        // Taps on every poll; each poll idles the main looper 50 ms, so the 0.5 s countdown ends
        // after about ten polls and the first tap after that closes the screen.
        waitFor(() -> {
            view.performClick();
            return seen.contains("close");
        });
        assertTrue(screen.isFinishing());
        // The reward amount and name are the request's 3 and gem.
        assertEquals(Arrays.asList("show", "reward 3 gem", "close"), seen);
    }
}
