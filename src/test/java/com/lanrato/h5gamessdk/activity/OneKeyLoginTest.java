/*
 * Drives the one-key login. Before SDK init, the phone is given READ_PHONE_STATE and a line
 * number, so the login screen starts the ShanYan authorization activity first. The test builds
 * that activity from the started intent and checks the masked number. It then shows that a click
 * before the agreement is ticked is refused, logs in, and checks the account and that both screens
 * close.
 */
package com.lanrato.h5gamessdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone whose SIM gives its number: the login screen offers the one-key login first. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends ScreenTestBase {

    /**
     * Runs ahead of the SDK's init in ScreenTestBase, so the permission and the number exist
     * before any SDK code looks for them.
     */
    @Override
    protected void beforeSdkInit() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+8613900139000");
    }

    @Test
    public void oneKeyLogin() {
        // Login model 0 opens the phone login page.
        AccountManager.getInstance().setLoginModel(0);
        SDKLoginActivity login = openLogin();
        // The auth page is started from the application context, so its intent is taken from the
        // application's shadow, not the login activity's.
        Activity authPage = Robolectric.buildActivity(ShanYanOneKeyActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup().get();
        View page = authPage.getWindow().getDecorView();
        assertTrue(findByText(page, "139****9000").isShown());

        findByText(page, "本机号码一键登录").performClick();
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        findByText(page, "同意协议").performClick();
        findByText(page, "本机号码一键登录").performClick();

        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        // The login account is the line number without the +86 country prefix.
        assertEquals("13900139000", loginUser.getString("login_account"));
        assertTrue(authPage.isFinishing());
        assertTrue(login.isFinishing());
    }
}
