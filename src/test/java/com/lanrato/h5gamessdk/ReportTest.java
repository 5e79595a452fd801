/*
 * Checks the report requests the SDK sends and the file cache that holds refused ones. Each route
 * constant names a request log read through requests. A test records the log's length, triggers
 * the report, waits for the log to grow, and then last reads the newest entry's _code: 1 where a
 * report is accepted, 0 where it is refused. cached lists the files in the app's cache_event
 * directory, where a refused report stays until a later resend is accepted.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.MiniGameAppManager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static com.lanrato.h5gamessdk.H5SdkRule.call;
import static com.lanrato.h5gamessdk.H5SdkRule.requests;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Role reports as SQPlatformSDK.reportData sends them, the register report, and the retry cache. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private static final String SERVER = "push-api.example/api/v1/h5/enter_game_server";
    private static final String ROLE = "push-api.example/api/v1/h5/create_role";
    private static final String ENTER = "push-api.example/api/v1/h5/enter_game";
    private static final String DOUYIN = "outer-api.example/api/v1/douyin/event";
    private static final String REGUP = "outer-api.example/api/v1/android_sdk/regup";

    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * listFiles returns null when the directory cannot be listed; an empty array keeps the length
     * checks working in that case.
     */
    private File[] cached() {
        File[] files = sdk.activity.getApplication().getDir("cache_event", 0).listFiles();
        return files == null ? new File[0] : files;
    }

    private void loggedIn() throws Exception {
        sdk.init();
        H5SdkRule.Result login = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, login);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().register(screen, LoginTest.uniqueName("rep"), "", "", "", "secret123",
                new LoginTest.Answer());
        waitFor(() -> login.code != null);
    }

    /**
     * dataType picks the report: as the first test shows, 1001 goes to the enter-server route and
     * 1002 to the create-role route.
     */
    private static Bundle role(int type) {
        Bundle b = new Bundle();
        b.putInt("dataType", type);
        b.putString("serverId", "s1");
        b.putString("serverName", "一区");
        b.putString("roleId", "r1");
        b.putString("roleName", "战士");
        return b;
    }

    /**
     * The _code of the newest logged request; if the route was never called, index -1 is read and
     * JSONArray throws JSONException.
     */
    private static int last(String route) throws Exception {
        JSONArray sent = requests(route);
        return sent.getJSONObject(sent.length() - 1).getInt("_code");
    }

    @Test
    public void signedReportsAreAcceptedAndLeaveNoCache() throws Exception {
        // The lengths are taken before login, so the waits only count requests from this test.
        int enter = requests(ENTER).length();
        int regup = requests(REGUP).length();
        loggedIn();
        // login sends the enter-game report (1000) and asks whether the device is a new registration
        waitFor(() -> requests(ENTER).length() > enter && requests(REGUP).length() > regup);
        assertEquals(1, last(ENTER));
        assertEquals(1, last(REGUP));

        int server = requests(SERVER).length();
        int role = requests(ROLE).length();
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(sdk.activity, role(1001));
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(sdk.activity, role(1002));
        waitFor(() -> requests(SERVER).length() > server && requests(ROLE).length() > role);
        assertEquals(1, last(SERVER));
        assertEquals(1, last(ROLE));
        // Accepted reports leave no file in the cache.
        waitFor(() -> cached().length == 0);
    }

    @Test
    public void miniGameRewardEventReachesDouyinAndThePlatform() throws Exception {
        sdk.init();
        // login mode 3 (a Douyin mini game), as sqSDKInit sets it up from game.cfg
        AccountManager.getInstance().setLoginModel(3);
        try {
            // The manager is initialised after the mode is set; reportEvent 220/22055 then sends
            // the microgame_app_reward event.
            MiniGameAppManager.getInstance().init(sdk.activity);
            int sent = requests(DOUYIN).length();
            SQGamesSDK.getInstance().reportEvent(220, 22055, null);
            waitFor(() -> requests(DOUYIN).length() > sent);
            assertEquals("microgame_app_reward", requests(DOUYIN).getJSONObject(sent).getString("event_val"));
            assertEquals(1, last(DOUYIN));
        } finally {
            // Mode 0 is restored in finally, so the singleton's setting does not carry into later
            // tests.
            AccountManager.getInstance().setLoginModel(0);
        }
    }

    @Test
    public void refusedReportIsCachedAndResentFiveMinutesLater() throws Exception {
        loggedIn();
        // The test starts from an empty cache, so the count after the refusal is exactly one.
        waitFor(() -> cached().length == 0);
        // A count of 1 makes the test server refuse the next single report.
        call("https://push-api.example/test/refuse", Collections.singletonMap("count", "1"));
        int role = requests(ROLE).length();
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(sdk.activity, role(1002));
        waitFor(() -> requests(ROLE).length() > role);
        assertEquals(0, last(ROLE));
        assertEquals(1, cached().length);

        // Five minutes of looper time triggers the resend; the resent request carries retry "2",
        // and once it is accepted its file is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> requests(ROLE).length() > role + 1);
        assertEquals("2", requests(ROLE).getJSONObject(role + 1).getString("retry"));
        waitFor(() -> cached().length == 0);
    }
}
