/*
 * Checks both boot orders. If the script asks before init ends, sdkInitFinished answers "false",
 * and window.boot() runs once init succeeds, and only once. If init ends first, no boot call is
 * made and sdkInitFinished answers "true".
 */
package org.cocos2dx.javascript;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The boot handshake between the game's script and the SDK's init, in both orders. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameSideTestBase {

    @Test
    public void scriptWaitingIsBootedOnceInitSucceeds() throws Exception {
        assertEquals("false", YqSdkMgr.sdkInitFinished());
        consent();
        waitForJs("window.boot()");
        JSONObject init = new JSONObject(YqSdkMgr.initData());
        // initData returns JSON whose data field is itself a JSON string, so it is parsed a second
        // time to read appID.
        assertEquals(1, init.getInt("code"));
        assertEquals("1000", new JSONObject(init.getString("data")).getString("appID"));
        // booted once
        YqSdkMgr.startGame();
        // Equal first and last indexes mean window.boot() appears at most once, even after
        // startGame.
        assertEquals(js().indexOf("JS: window.boot()"), js().lastIndexOf("JS: window.boot()"));
    }

    @Test
    public void scriptStartingAfterInitBootsItself() throws Exception {
        consent();
        waitFor(() -> true);
        assertFalse(js().contains("window.boot()"));
        assertEquals("true", YqSdkMgr.sdkInitFinished());
    }
}
