/*
 * Checks how a space's code bits are ordered and cut off, and which networks take part. The load
 * helper reduces a reward load to one string: the winner's network and price from the ad's extra
 * info, or "error" plus the code. Bid reports are read back from the test backend. Loss and win
 * messages sent to bidders show up in the StandInAds notices list.
 */
package com.tapsdk.tapad.group;

import com.bytedance.sdk.openadsdk.StandInAds;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How a space's code bits take part: bidding ones first at their own price, then the waterfall by
 * level and configured price, one at a time here; a waterfall code bit cheaper than a filled one is
 * not asked, and networks the media config did not start are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallBiddingTest extends MediationTestBase {

    private String[] load(long spaceId) throws Exception {
        String[] result = new String[1];
        DirichletAdManager.get().createAdNative(activity).loadRewardVideoAd(
                new DirichletAdRequest.Builder().withSpaceId(spaceId).build(), new DirichletAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        result[0] = "error " + code;
                    }

                    @Override
                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        result[0] = ad.getDirichletExtraInfo().get("network") + " " + ad.getDirichletExtraInfo().get("price");
                    }
                });
        waitFor(() -> result[0] != null);
        return result;
    }

    /**
     * These tests pair bidding 1 with price 0, since a bidding code bit competes at its own bid.
     * Bidding 0 makes a waterfall bit at the configured price and level.
     */
    private static JSONObject bitJson(int network, String id, long price, int bidding, int level) throws Exception {
        return new JSONObject().put("network", network).put("id", id).put("price", price).put("bidding", bidding).put("level", level);
    }

    /**
     * True once any report for the code bit has the given bid_status. The reports are fetched
     * again on every call, so the method can be polled.
     */
    private static boolean bidInfo(String adZone, int status) throws Exception {
        JSONArray reports = get(MEDIATION + "test/bid_info");
        for (int i = 0; i < reports.length(); i++) {
            if (adZone.equals(reports.getJSONObject(i).optString("ad_zone")) && reports.getJSONObject(i).optInt("bid_status") == status) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void waterfallStopsBelowTheBestFillAndBiddingCompetesWithIt() throws Exception {
        initMediation();
        // With concurrent 1 the waterfall asks one code bit at a time. So within level 1 the
        // no-fill GDT bit at 300 is tried before iQIYI at 200, and the level 2 bit at 100 falls
        // below the filled 200.
        postJson(MEDIATION + "test/space", new JSONObject().put("space_id", 60001).put("ad_type", 2).put("concurrent", 1)
                .put("bits", new JSONArray()
                        .put(bitJson(2, "csj_rtb_150", 0, 1, 1))
                        .put(bitJson(3, "gdt_wf_nofill", 300, 0, 1))
                        .put(bitJson(4, "iqy_wf_9", 200, 0, 1))
                        .put(bitJson(2, "csj_wf_100", 100, 0, 2))));
        // GDT's 300 had no ad, iQIYI's 200 filled and beat CSJ's bid of 150
        assertEquals("IQY 200", load(60001)[0]);
        waitFor(() -> bidInfo("iqy_wf_9", 0));
        // The losing bidder is told the winning price, 200, written as a decimal.
        assertTrue(StandInAds.NOTICES.contains("loss:csj_rtb_150:200.0"));
        // the cheaper waterfall code bit was never asked
        for (String notice : StandInAds.NOTICES) {
            assertFalse(notice, notice.contains("csj_wf_100"));
        }
    }

    @Test
    public void networksTheMediaDoesNotRunAreLeftOut() throws Exception {
        // The media config must be posted before initMediation, so that only networks 2 and 3 are
        // started and network 4 stays off.
        post(MEDIATION + "test/media", "networks=2,3");
        initMediation();
        space(60002, 2, bit(4, "iqy_only_100", 0, 1, 1));
        assertEquals("error " + DirichletAdNative.ERROR_NO_AD, load(60002)[0]);
        // The iQIYI bit at 500 is left out despite its higher price, so the cheaper GDT bit at 100
        // wins.
        space(60003, 2, bit(4, "iqy_also_500", 0, 1, 1), bit(3, "gdt_also_100", 0, 1, 1));
        assertEquals("GDT 100", load(60003)[0]);
    }
}
