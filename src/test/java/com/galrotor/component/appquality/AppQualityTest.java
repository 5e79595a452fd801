/*
 * Initialises AppQuality with a Config and user info, reports one event, and reads the resulting
 * log line to check that the event ids, the uid and the guid all appear in it. It then checks
 * CrashHelper's stack-trace list, which must start with the exception's toString and include a
 * Caused by line. It also checks AppQuality.getCrashStackTraceMain, which must start with the same
 * header followed by a frame in this test class.
 */
package com.galrotor.component.appquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.component.appquality.crash.CrashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppQualityTest {

    @Test
    public void reportsCarryTheConfigAndUserAndCrashesAreSummedUp() {
        AppQuality.init(RuntimeEnvironment.getApplication(),
                new Config("act", "1700000000", "sq-act", "3.19.14", "4.9.22", "1", "1001", "2", "guid-1", "", "", "7"), true);
        AppQuality.setUserInfo(new UserInfo("u1", "player", "account"));
        AppQuality.report(new Event("207", "20701", Collections.singletonMap("host", "httpdns.example")));
        // The test relies on the report being the second entry logged under the AppQuality tag
        // after init.
        String line = ShadowLog.getLogsForTag("AppQuality").get(1).msg;
        assertTrue(line, line.contains("parentId=207, id=20701") && line.contains("uid=u1") && line.contains("guid=guid-1"));

        Throwable crash = new IllegalStateException("boom", new NullPointerException("root"));
        List<String> trace = CrashHelper.getCrashStackTraceStringList(crash);
        assertEquals("java.lang.IllegalStateException: boom", trace.get(0));
        assertTrue(trace.contains("Caused by: java.lang.NullPointerException: root"));
        String main = AppQuality.getCrashStackTraceMain(crash);
        // The header is followed by a newline and a tab-prefixed frame; the top frame lies in this
        // test because the exception was created here.
        assertTrue(main, main.startsWith("java.lang.IllegalStateException: boom\n\tat com.galrotor.component.appquality.AppQualityTest"));
    }
}
