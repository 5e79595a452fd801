/*
 * Account flows on top of GameUSDKTestBase: each test initialises the SDK and logs in an adult
 * account through base-class helpers, then waits on the shared events list or a captured flag.
 * Logout must leave the current user with no uid. The user-centre switch must end with the
 * switchAccount event. The bind-account listener, registered before init, must be told false.
 */
package com.game.usdk;

import android.widget.PopupWindow;

import com.game.usdk.listener.GameUBindAccountListener;
import com.game.usdk.listener.GameULogoutListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends GameUSDKTestBase {

    @Test
    public void logoutClearsTheUser() throws Exception {
        initSdk();
        loginAdult();
        // The listener writes into the base class's events list so that waitFor can see the
        // outcome.
        GameUSDK.getInstance().logout(activity, new GameULogoutListener() {
            @Override
            public void logoutSuccess() {
                events.add("logoutSuccess");
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                events.add("logoutFail " + code);
            }
        });
        waitFor(() -> events.contains("logoutSuccess"));
        // The user object remains after logout, but its uid is null.
        assertNull(GameUSDK.getInstance().getGameUser().getUid());
    }

    @Test
    public void switchingAccountInTheUserCentreReachesTheSwitchListener() throws Exception {
        initSdk();
        loginAdult();
        // user centre (feature 4): its menu's switch-account button, then confirm
        GameUSDK.getInstance().performFeature(4);
        // The user centre shows its menu as a popup window, taken here as the application's latest
        // one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(id("sdk_float_dialog_btn_logout")));
        // Confirms the dialog opened by the menu button by clicking the view with that text.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> events.contains("switchAccount"));
    }

    @Test
    public void bindAccountEntryIsAnsweredAfterLogin() throws Exception {
        // A one-element array lets the anonymous listener write the answer; null means no answer
        // yet.
        final Boolean[] show = new Boolean[1];
        // Registered before initSdk so the answer given after login is not missed.
        GameUSDK.getInstance().setBindAccountListener(new GameUBindAccountListener() {
            @Override
            public void onShouldShowBindAccountEntry(boolean shouldShowEntry) {
                show[0] = shouldShowEntry;
            }
        });
        initSdk();
        loginAdult();
        waitFor(() -> show[0] != null);
        // an account of the account server itself has nothing to bind
        assertEquals(false, show[0]);
    }
}
