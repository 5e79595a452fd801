/*
 * Drives the captcha flow end to end. The manager starts IdentifyCodeWebViewActivity from a host
 * activity, and the test builds that page from the started intent, checks the loaded URL and
 * presses Back. It then plays the page's script calling the bridge. The result reaches the
 * callback registered beforehand, and the processing flag is true only between
 * showIdentifyCodePage and the bridge call.
 */
package com.cynono.anit.brush.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.anit.brush.data.IdentifyResult;
import com.branefen.baselibs.utils.ResourceMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class AntiBrushManagerTest {

    @Test
    public void theCaptchaPageHandsItsTicketBack() throws Exception {
        List<IdentifyResult> results = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AntiBrushManager manager = AntiBrushManager.getInstance();
        // Registered before the page opens, so the bridge result has somewhere to go.
        manager.setIdentifyCallback(results::add);
        // The ids 1001 and 2 reappear below as game_id and c_game_id in the page URL. The true
        // flag makes Back unable to close the page.
        manager.showIdentifyCodePage(host, true, "1001", "2");
        assertTrue(manager.isAntiBrushProcessing());

        IdentifyCodeWebViewActivity page = Robolectric.buildActivity(IdentifyCodeWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(ResourceMan.getResourceId(page, "web_view_identify_code"));
        // appstyle=4 comes from the manager, not from the arguments.
        assertEquals("https://h5.game-portal.example/sdkpage/verify.html?game_id=1001&c_game_id=2&appstyle=4",
                shadowOf(webView).getLastLoadedUrl());

        // forced: Back only asks to finish the captcha
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // The latest toast asks the player to finish the captcha first.
        assertEquals("请先完成验证", ShadowToast.getTextOfLatestToast());

        // the page's script: _dsbridge.call("sdkCaptchaData", ...)
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
        // The JSON's ret, ticket and randstr are checked on the result below; appid is not
        // checked.
        bridge.call("sdkCaptchaData", "{\"ret\":0,\"appid\":\"app-1\",\"ticket\":\"t-1\",\"randstr\":\"r-1\"}");

        // A single bridge call both finishes the page and clears the processing flag.
        assertTrue(page.isFinishing());
        assertFalse(manager.isAntiBrushProcessing());
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getRet());
        assertEquals("t-1", results.get(0).getTicket());
        assertEquals("r-1", results.get(0).getRandStr());
    }
}
