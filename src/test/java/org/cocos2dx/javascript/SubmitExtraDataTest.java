/*
 * Sends submitExtraData reports of each dataType and checks where each one lands. Six role types
 * each yield a report with a distinct sid for role r1. Type 31 asks for the activities of its
 * scene, and type 9 writes an AppQuality log line. Type 101 writes a TP2SdkTools login line, and
 * type 112 adds an ad_event once the ad plugin has started.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** The script's data reports, by the dataType the wrapper switches on. */
@RunWith(RobolectricTestRunner.class)
public class SubmitExtraDataTest extends GameSideTestBase {

    /**
     * The shared role fields are written without braces, so they can be spliced into each report's
     * JSON after a comma.
     */
    private static final String ROLE = "\"serverId\":\"7\",\"serverName\":\"七区\",\"roleId\":\"r1\",\"roleName\":\"勇者\","
            + "\"roleLevel\":\"10\",\"power\":\"100\",\"roleCTime\":\"1700000000\"";

    private static boolean logged(String tag, String text) {
        // getLogsForTag selects ShadowLog's entries by exact tag, and the text only has to appear
        // somewhere in the message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void eachDataTypeReachesItsReport() throws Exception {
        bootAndLogin();
        // role data: select server, create role, role login, level up, coin spend, power change
        int reports = log("report").length();
        // The six reports go out in one burst. Their order is not checked, only the resulting set
        // of sids.
        for (int type : new int[]{8, 3, 4, 10, 11, 12}) {
            YqSdkMgr.submitExtraData("{\"dataType\":" + type + "," + ROLE + "}");
        }
        // Each poll rescans from the same start index, so the set keeps repeated entries from
        // being counted twice. The wait ends at six distinct sids.
        Set<String> sids = new HashSet<>();
        waitFor(() -> {
            JSONArray log = log("report");
            for (int i = reports; i < log.length(); i++) {
                // Only entries for role r1 count, so other reports posted after login add no sids.
                if (log.getJSONObject(i).optString("role_id").equals("r1")) {
                    sids.add(log.getJSONObject(i).getString("sid"));
                }
            }
            return sids.size() == 6;
        });
        // The sids must equal this set exactly, so a type that reaches the wrong report, or none,
        // fails here.
        assertEquals(new HashSet<>(Arrays.asList("1001", "1002", "1003", "1004", "1006", "1007")), sids);
        // a scene asks for its activity pages
        YqSdkMgr.submitExtraData("{\"dataType\":31,\"eventValue\":\"{\\\"scene\\\":\\\"shop\\\"}\"}");
        waitFor(() -> log("activities").toString().contains("shop"));
        // a custom event goes to the app-quality report
        YqSdkMgr.submitExtraData("{\"dataType\":9,\"eventParentId\":301,\"eventId\":30105,\"eventName\":\"tutorial_done\",\"extData\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        waitFor(() -> logged("AppQuality", "parentId=301, id=30105"));
        // the anti-cheat module's login
        YqSdkMgr.submitExtraData("{\"dataType\":101,\"accountType\":1,\"openId\":\"o1\"," + ROLE + "}");
        waitFor(() -> logged("TP2SdkTools", "onUserLogin accountType=1 worldId=7 openId=o1 roleId=r1"));
        // an ad behaviour, once the ad plugin is started
        YqSdkMgr.initAd();
        waitForJs("cc.OnSdkResultReturn(\"62\",");
        // The ad_event count is taken after the start, so only an entry made by the 112 report
        // ends the wait.
        int adEvents = log("ad_event").length();
        YqSdkMgr.submitExtraData("{\"dataType\":112,\"sceneId\":\"revive\",\"adBehaviorEvent\":1," + ROLE + "}");
        waitFor(() -> log("ad_event").length() > adEvents);
    }
}
