/*
 * Checks what role data, scenes and custom events make the SDK send. Role reports are matched in
 * the back end's log by role_id and grouped by sid. Entering the game (type 1003) must request the
 * activity list, show the float icon in the window manager, and open the welcome page after a
 * delay. Custom events are checked in Robolectric's captured log rather than on a server.
 */
package com.game.usdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.game.usdk.model.GameUGameData;
import com.game.usdk.weidget.floatview.ActivityFloatView;
import com.game.usdk.weidget.webview.GameUSDKWebViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends GameUSDKTestBase {

    private static GameUGameData role(int type) {
        // Only the data type varies between calls; the fixed role_id "r1" lets the test pick its
        // own reports out of the log.
        GameUGameData data = new GameUGameData();
        data.setDataType(type);
        data.setZoneId("1");
        data.setZoneName("一区");
        data.setRoleId("r1");
        data.setRoleName("勇者");
        data.setRoleLevel(10);
        data.setRoleCTime("1700000000");
        return data;
    }

    @Test
    public void eachRoleDataTypeIsReported() throws Exception {
        initSdk();
        loginAdult();
        int reports = log("report").length();
        int[] types = {1001, 1002, 1003, 1004, 1006, 1007};
        for (int type : types) {
            GameUSDK.getInstance().reportData(role(type));
        }
        Set<String> sids = new HashSet<>();
        // Reports may arrive in any order, so distinct sids are gathered from entries at or after
        // reports until all six are seen.
        waitFor(() -> {
            JSONArray log = log("report");
            for (int i = reports; i < log.length(); i++) {
                if (log.getJSONObject(i).optString("role_id").equals("r1")) {
                    sids.add(log.getJSONObject(i).getString("sid"));
                }
            }
            return sids.size() == types.length;
        });
        assertEquals(new HashSet<>(java.util.Arrays.asList("1001", "1002", "1003", "1004", "1006", "1007")), sids);
    }

    @Test
    public void enteringTheGameOpensActivityPagesAndTheFloatIcon() throws Exception {
        initSdk();
        loginAdult();
        int requests = log("activities").length();
        GameUSDK.getInstance().reportData(role(1003));
        waitFor(() -> log("activities").length() > requests);
        // A 1003 report must lead to an activities request whose source_ext mentions enter_game.
        assertTrue(log("activities").getJSONObject(requests).getString("source_ext").contains("enter_game"));
        ActivityFloatView[] icon = new ActivityFloatView[1];
        // The icon appears asynchronously; the lambda stores it in the array while polling.
        waitFor(() -> (icon[0] = floatIcon()) != null);
        // the welcome page after its delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity page = startNext();
        assertTrue(page instanceof GameUSDKWebViewActivity);
        assertTrue(page.getIntent().getStringExtra("url").contains("welcome.html"));
        // the float icon opens its page and reports the click
        int clicks = log("activity_click").length();
        // The click goes to the icon's first child view.
        click(((ViewGroup) icon[0]).getChildAt(0));
        assertTrue(startNext().getIntent().getStringExtra("url").contains("from_type=1"));
        waitFor(() -> log("activity_click").length() > clicks);
        // a later scene asks again
        GameUSDK.getInstance().reportScene("{\"scene\":\"shop\"}");
        waitFor(() -> log("activities").toString().contains("shop"));
    }

    @Test
    public void customEventsGoToAppQuality() throws Exception {
        initSdk();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("k", "v");
        GameUSDK.getInstance().reportEvent(301, 30105, "tutorial_done", extra);
        // Nothing is awaited, so the event has to be logged under the AppQuality tag before
        // reportEvent returns.
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppQuality")) {
            found |= item.msg.contains("parentId=301, id=30105") && item.msg.contains("event_name=tutorial_done");
        }
        assertTrue(found);
    }

    private ActivityFloatView floatIcon() {
        // Scans the views added through the activity's window manager; null until an
        // ActivityFloatView is among them.
        WindowManager wm = activity.getWindowManager();
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View v : shadow.getViews()) {
            if (v instanceof ActivityFloatView) {
                return (ActivityFloatView) v;
            }
        }
        return null;
    }
}
