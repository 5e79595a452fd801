/*
 * Checks BiddingUtil.rank over three fixed candidates, first with a working ranking script and
 * then with scripts that must fall back. setLuaArgs holds state shared between tests, so the
 * @After hook clears it with a null script.
 */
package com.tapsdk.tapad.group.ads;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The ranking of a load's ads: the server's Lua script decides; a script that fails, returns a
 * wrong order or runs past its time limit leaves the ranking to price, then level.
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingUtilTest {

    /**
     * Reading the arguments as price, network, bidding type and level, the fallback order is GDT
     * at 300 (index 1), then IQY at 100 on level 1 (index 2), then CSJ at 100 on level 2 (index
     * 0).
     */
    private static final List<BiddingUtil.Candidate> ADS = Arrays.asList(
            new BiddingUtil.Candidate(100, "CSJ", 1, 2),
            new BiddingUtil.Candidate(300, "GDT", 0, 1),
            new BiddingUtil.Candidate(100, "IQY", 0, 1));

    @After
    public void noScript() {
        BiddingUtil.setLuaArgs("rank", null, 0, 0);
    }

    /**
     * Counts the live threads that have a runScript frame on their stack. This shows whether a
     * timed-out script is still running.
     */
    private static long runningScripts() {
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
                .anyMatch(f -> f.getMethodName().equals("runScript"))).count();
    }

    @Test
    public void theScriptRanks() {
        // a script that prefers waterfall code bits, then the cheaper
        BiddingUtil.setLuaArgs("rank", "function rank(ads)\n"
                + "  local order = {}\n"
                + "  for i = 1, #ads do order[i] = i end\n"
                + "  table.sort(order, function(a, b)\n"
                + "    if ads[a].bidding_type ~= ads[b].bidding_type then return ads[a].bidding_type < ads[b].bidding_type end\n"
                + "    return ads[a].price < ads[b].price\n"
                + "  end)\n"
                + "  return order\n"
                + "end", 3600, 500);
        // The script works with 1-based positions. Bidding type 0 comes first and the cheaper ad
        // first, giving {3, 2, 1}, which rank returns as the 0-based indices 2, 1, 0.
        assertEquals(Arrays.asList(2, 1, 0), BiddingUtil.rank(ADS));
    }

    @Test
    public void withoutAUsableScriptPriceThenLevelRank() {
        assertEquals(Arrays.asList(1, 2, 0), BiddingUtil.rank(ADS));
        // Index 1 appears twice, so the order is rejected.
        BiddingUtil.setLuaArgs("rank", "function rank(ads) return {1, 1, 3} end", 3600, 500);
        assertEquals(Arrays.asList(1, 2, 0), BiddingUtil.rank(ADS));
        // This script never returns, so the 50 ms limit must end it.
        BiddingUtil.setLuaArgs("rank", "function rank(ads) while true do end end", 3600, 50);
        assertEquals(Arrays.asList(1, 2, 0), BiddingUtil.rank(ADS));
        // and the runaway script is stopped
        long deadline = System.currentTimeMillis() + 5000;
        while (runningScripts() > 0 && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        assertEquals(0, runningScripts());
        // The table is cut off partway, so the script cannot load.
        BiddingUtil.setLuaArgs("rank", "function rank(ads) return {", 3600, 500);
        assertEquals(Arrays.asList(1, 2, 0), BiddingUtil.rank(ADS));
    }
}
