package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.lanrato.h5gamessdk.H5SdkRule;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.xunmeng.pap.action.PAPAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The media channels' reporters: launch, register, login, pay and exit reach each channel's SDK. */
@RunWith(RobolectricTestRunner.class)
public class ReportersTest {
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * Filled by play's callbacks in the order they fire; JUnit builds a new instance per test, so
     * only clears inside a test are needed.
     */
    private final List<String> results = new ArrayList<>();

    /** The package's own channel (channel.cfg: Toutiao): ThirdDataReportManager hands the events to AppLog. */
    @Test
    public void toutiaoThroughThirdDataReportManager() throws Exception {
        sdk.init();
        // Events before this index come from init or earlier tests and stay out of the check.
        int from = AppLog.EVENTS.size();
        ThirdDataReportManager manager = ThirdDataReportManager.getInstance();
        manager.reportLaunch();
        manager.reportRegister(3);
        manager.reportLogin("account");
        manager.setUniqueUid("100123");
        manager.onResume();
        // The purchase sits between onResume and onPause; its "6.8" is expected as amount=6 among
        // the AppLog events.
        manager.reportPurchase(true, "order-1", "6.8");
        manager.onPause();
        manager.reportExit();
        String events = AppLog.EVENTS.subList(from, AppLog.EVENTS.size()).toString();
        assertTrue(events, events.contains("register {method=mobile, success=true}"));
        assertTrue(events, events.contains("setUserUniqueID 100123"));
        assertTrue(events, events.contains("onResume Activity"));
        assertTrue(events, events.contains("amount=6}"));
        assertTrue(events, events.contains("onPause Activity"));
    }

    /** What ThirdDataReportManager does with a reporter: init with the channel's config, then the events. */
    private void play(BaseDataReporter reporter, Application app) {
        // Every reporter gets the same config; which keys a channel uses shows in its init event,
        // e.g. only app_id for the PAPAction one.
        HashMap<String, String> config = new HashMap<>();
        config.put("app_id", "100001");
        config.put("app_name", "sgdbz_ta");
        config.put("app_key", "key-1");
        config.put("app_channel", "37h5");
        // The listener reports extData's money, so the 6.8 pay gives "pay reported 6.8", which
        // comes before the callback's "pay true" in each expected list.
        reporter.setReportListener(new BaseDataReporter.OnReportListener() {
            @Override
            public void reportPaySuccess(HashMap<String, String> extData) {
                results.add("pay reported " + extData.get("money"));
            }

            @Override
            public void reportPayFail(HashMap<String, String> extData) {
                results.add("pay failed");
            }
        });
        reporter.init(app, config, new IDataReportCallback() {
            @Override
            public void onActivate(boolean success) {
                results.add("activate " + success);
            }

            @Override
            public void onRegister(boolean success) {
                results.add("register " + success);
            }

            @Override
            public void onPay(boolean success) {
                results.add("pay " + success);
            }
        });
        // The calls follow the app's life in order; each reporter forwards only what its channel
        // supports, so the expected event lists differ per channel.
        reporter.onLaunchApp();
        reporter.reportRegEvent(3);
        reporter.reportLoginEvent("account");
        Bundle role = new Bundle();
        role.putString("roleName", "勇者");
        role.putString("roleLevel", "12");
        reporter.reportRoleCreateEvent(role);
        reporter.reportRoleUpdateEvent(role);
        // Paid with an empty extData map.
        reporter.reportPayEvent(6.8f, new HashMap<>());
        reporter.onExitApp();
    }

    /** The channels that need only the application (and the Activity path's UC and Kuaishou). */
    @Test
    public void otherChannels() {
        Application app = RuntimeEnvironment.getApplication();
        int gism = GismSDK.EVENTS.size();
        play(new UCGISMReporter(app), app);
        // The GismSDK list has no login or role events, and the 6.8 pay shows as num=1 with
        // amount=6.8.
        assertEquals("[init {appId=100001, appName=sgdbz_ta, appChannel=37h5}, onLaunchApp , register {success=true, type=mobile},"
                + " pay {num=1, success=true, amount=6.8}, onExitApp ]", GismSDK.EVENTS.subList(gism, GismSDK.EVENTS.size()).toString());
        assertEquals("[activate true, register true, pay reported 6.8, pay true]", results.toString());

        results.clear();
        int turbo = TurboAgent.EVENTS.size();
        play(new KSReporter(app), app);
        // TurboAgent gets the role name on create and the level on upgrade, taken from the
        // Bundle's roleName and roleLevel.
        assertEquals("[init {appId=100001, appName=sgdbz_ta, debug=true}, onAppActive , onRegister , onGameCreateRole 勇者,"
                + " onGameUpgradeRole 12, onPay 6.8]", TurboAgent.EVENTS.subList(turbo, TurboAgent.EVENTS.size()).toString());
        assertEquals("[activate true, register true, pay reported 6.8, pay true]", results.toString());

        results.clear();
        int pap = PAPAction.EVENTS.size();
        play(new PDDReporter(app), app);
        // PAPAction gets the price in cents, so 6.8 becomes cents=680; this reporter's callback
        // results are not checked.
        assertEquals("[init {appId=100001, debug=true}, register {type=4, success=true}, order {way=2, cents=680, success=true}]",
                PAPAction.EVENTS.subList(pap, PAPAction.EVENTS.size()).toString());

        results.clear();
        // For this reporter only the callback order is checked, not any SDK event list.
        play(new BaiduReporter(app), app);
        assertEquals("[activate true, register true, pay reported 6.8, pay true]", results.toString());

        // GDTReporter.isSdkExisted must return false in this test setup.
        assertFalse(GDTReporter.isSdkExisted());
    }
}
