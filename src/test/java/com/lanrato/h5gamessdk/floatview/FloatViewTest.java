/*
 * Logs in a new account, then resumes the SDK so the float ball is attached to the game's window,
 * and drives its menu. The popup shows the account, its first grid item opens the account page in
 * WebViewActivity, and logout after a confirm removes both the ball and the login state. The menu
 * is the latest PopupWindow on the application's shadow, so menu() is read again after each
 * opening.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After login the game's screen carries the float ball; its menu is the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest extends ScreenTestBase {

    private PopupWindow menu() {
        // Returns the newest popup; a reference kept from an earlier opening would point at a
        // closed menu.
        return shadowOf(game.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void floatBallOpensTheUserCentreMenu() {
        String account = loginWithNewAccount();
        waitFor(() -> !loginResults.isEmpty());
        // onResume is the call after which the ball appears in the game window.
        SQGamesSDK.getInstance().onResume(game);
        View ball = findByText(game.getWindow().getDecorView(), "悬浮球");
        assertTrue(ball.isShown());

        ball.performClick();
        idle(100);
        // The ball hides while the menu is open.
        assertFalse(ball.isShown());
        View content = menu().getContentView();
        assertEquals(account, text(content, "sdk_float_dialog_text_account_name"));
        ViewPager pages = (ViewPager) find(content, "sdk_float_dialog_viewpage");
        GridView grid = (GridView) pages.getChildAt(0);
        assertTrue(findByText(grid.getChildAt(0), "账号") != null);
        // performItemClick at position 0 fires the grid's item listener as a tap would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(100);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The account page is requested with pagetype=1.
        assertTrue(page.getStringExtra("url").contains("pagetype=1"));
        assertFalse(menu().isShowing());
        // Opening a page closes the menu and shows the ball again.
        assertTrue(ball.isShown());

        ball.performClick();
        idle(100);
        tap(menu().getContentView(), "sdk_float_dialog_btn_logout");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出当前账号吗？", text(confirm.getWindow().getDecorView(), "message"));
        tap(confirm.getWindow().getDecorView(), "positive");
        assertFalse(UserInformation.getInstance().isLogin());
        // After the confirmed logout, no ball remains in the game window.
        assertNull(findByText(game.getWindow().getDecorView(), "悬浮球"));
    }
}
