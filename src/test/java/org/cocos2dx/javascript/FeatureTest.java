/*
 * Checks the feature and capability calls the script makes on YqSdkMgr. It covers which feature
 * numbers are accepted and what performing them opens or shows, and which method names are
 * reported as supported. It also checks the metadata and ad-channel lookups and the app-store
 * intent. Features are named by number inside a JSON "method" field, and an unsupported one yields
 * a toast.
 */
package org.cocos2dx.javascript;

import android.content.Intent;

import com.game.usdk.weidget.webview.GameUSDKWebViewActivity;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script's feature and capability calls, and the store page. */
@RunWith(RobolectricTestRunner.class)
public class FeatureTest extends GameSideTestBase {

    /**
     * Waits for the next started activity and takes it off the queue, so each check matches the
     * call just before it.
     */
    private Intent started() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void featuresByNumber() throws Exception {
        YqSdkMgr.sdkInitFinished();
        // Feature checks come after the script's init signal and the privacy consent.
        consent();
        assertTrue(YqSdkMgr.isFeatureSupported("{\"method\":\"15\"}"));
        assertFalse(YqSdkMgr.isFeatureSupported("{\"method\":\"personal\"}"));
        // The int form of the call is checked too; feature 2 is unsupported either way.
        assertFalse(YqSdkMgr.isFeatureSupported(2));
        // the personal-info list
        YqSdkMgr.performFeature("{\"method\":\"15\",\"data\":\"x\",\"isResult\":true}");
        Intent page = started();
        assertEquals(GameUSDKWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/sdkpage/personal.html"));
        YqSdkMgr.performFeature("{\"method\":\"2\"}");
        waitFor(() -> "not support perform feature type: 2".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void capabilitiesAndConfig() throws Exception {
        assertTrue(YqSdkMgr.checkIsSupportSDK());
        assertTrue(YqSdkMgr.supportMethod().startsWith("switchAccount,openAgreement,"));
        // what the SDK37 plugin declares is supported; what it does not stays unsupported and is dropped
        assertEquals(1, YqSdkMgr.isSupportMethod("showAd"));
        assertEquals(1, YqSdkMgr.isSupportMethod("pay"));
        assertEquals(0, YqSdkMgr.isSupportMethod("realNameRegister"));
        // Neither the real-name call nor the product query may start a page or send the script a
        // cc. call, which the checks after the wait confirm.
        YqSdkMgr.realName();
        YqSdkMgr.queryProducts("{\"type\":\"2\",\"products\":[\"gem60\"]}", "onProducts");
        waitFor(() -> true);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(js().contains("JS: cc."));
        assertEquals("1000", YqSdkMgr.metaData("SDK.GAMEID"));
        // An unknown metadata key reads as an empty string, not null.
        assertEquals("", YqSdkMgr.metaData("NO_SUCH_KEY"));
        // The base's setup clears adChannelDataModel, and the channel data then reads as empty.
        assertEquals("", YqSdkMgr.getAdChannelData());
    }

    @Test
    public void appStoreOpensTheGamesPage() throws Exception {
        consent();
        YqSdkMgr.openAppStore();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent views the market details page for this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
