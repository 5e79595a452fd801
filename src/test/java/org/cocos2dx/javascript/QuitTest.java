/*
 * Checks two ways the game ends. quitGame shows a dialog whose confirm button finishes the
 * activity and calls System.exit(0), which a temporary SecurityManager catches. Running the
 * activity through pause, stop and destroy passes each call to the SDK. Afterwards the SDK's user
 * plugin is a SimpleDefaultUser and showAd is reported as unsupported.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;

import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.impl.SimpleDefaultUser;

import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving the game: the script's quitGame, and the activity's end. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest extends GameSideTestBase {

    @Test
    public void quitGameAsksThenEndsTheProcess() throws Exception {
        consent();
        YqSdkMgr.quitGame();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        // A one-element array lets the anonymous class write the exit status that the lambda
        // reads. -1 means no exit has been seen yet.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so every other check passes, including setSecurityManager
        // in finally. Without this, restoring the old manager could be refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Recording the code and throwing makes System.exit end in an exception instead of
                // stopping the test JVM.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        // If the exit runs on this thread, the SecurityException comes out of the click and is
        // caught. If it runs on another thread, the wait ends once status changes.
        try {
            clickText(ask, "确认");
            waitFor(() -> status[0] != -1);
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    @Test
    public void destroyEndsTheSdk() throws Exception {
        consent();
        game.pause().stop().destroy();
        StringBuilder log = new StringBuilder();
        // ShadowLog keeps every Log call of the test, so joining the messages lets each SDK
        // lifecycle line be found by substring.
        ShadowLog.getLogs().forEach(item -> log.append(item.msg).append('\n'));
        for (String call : new String[]{"onPause", "onStop", "onDestroy"}) {
            assertTrue(call, log.toString().contains("sdk " + call + " ~"));
        }
        assertTrue(YqSDK.getInstance().getUserPlugin() instanceof SimpleDefaultUser);
        assertEquals(0, YqSdkMgr.isSupportMethod("showAd"));
    }
}
