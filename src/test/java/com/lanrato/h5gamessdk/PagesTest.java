/*
 * Checks the web pages the SDK opens. Each call starts WebViewActivity with a url extra, and
 * nextPage reads that extra back, so the tests can assert the host, path and query parameters the
 * SDK adds, such as game_id and platform. The file also checks the bind-account offer raised by a
 * third-party login and the round trip of the saved-account list through shared preferences.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatDialog;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.BindAccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages the SDK opens with its parameters, the bind-account entry and the account history. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * Takes the next intent from the activity's queue, so each call uses up one started page; it
     * checks the target is WebViewActivity before parsing the url extra.
     */
    private Uri nextPage(Activity from) {
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return Uri.parse(page.getStringExtra("url"));
    }

    @Test
    public void userCentreServiceWebPagesBindPhoneAndAgreements() throws Exception {
        sdk.init();
        SQGamesSDK.getInstance().sqOpenUserCenter(sdk.activity, 0);
        // Before any login, the user centre only shows this toast.
        assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());

        SQGamesSDK.getInstance().sqOpenCustomerService(sdk.activity);
        Uri service = nextPage(sdk.activity);
        assertEquals("support-chat.example", service.getHost());
        assertEquals("3", service.getQueryParameter("pagetype"));
        assertEquals("1001", service.getQueryParameter("game_id"));
        assertEquals("37", service.getQueryParameter("platform"));

        Bundle extras = new Bundle();
        extras.putString("show_nav", "1");
        // The caller's own id=7 survives, and the SDK appends c_game_id built from the game id
        // 1001.
        SQGamesSDK.getInstance().sqLoadUrl(sdk.activity, "https://h5.example/event.html?id=7", "活动", extras);
        Uri event = nextPage(sdk.activity);
        assertEquals("7", event.getQueryParameter("id"));
        assertEquals("android.game.1001", event.getQueryParameter("c_game_id"));

        H5SdkRule.Result bound = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqBindPhone(sdk.activity, bound);
        assertEquals("bindPhone", nextPage(sdk.activity).getQueryParameter("userPage"));
        // sqBindPhone keeps the game's own callback object in CallbackManager slot 7.
        assertSame(bound, CallbackManager.getInstance().getCallback(7));

        AgreementManager.getInstance().showUserAgreementView(sdk.activity);
        Uri agreement = nextPage(sdk.activity);
        assertEquals("/sdk_agreement.html", agreement.getPath());
        assertEquals("2", agreement.getQueryParameter("from_sdk"));
    }

    @Test
    public void thirdPartyAccountHasTheUserCentreAndIsOfferedBinding() throws Exception {
        sdk.init();
        final List<Boolean> entry = new ArrayList<>();
        // entry gathers every value BindAccountManager passes to its callback; a last value of
        // true after the wechat login means binding is offered.
        BindAccountManager.getInstance().setCallback(entry::add);
        H5SdkRule.Result login = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, login);
        // The login screen's intent is taken off the queue here, so that nextPage later sees the
        // bind page and not this one.
        shadowOf(sdk.activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().wechatLogin(screen, LoginTest.uniqueName("wx-bind-"), new LoginTest.Answer());
        waitFor(() -> !entry.isEmpty());
        assertEquals(true, entry.get(entry.size() - 1));
        // logged in, the user centre opens as the float menu
        SQGamesSDK.getInstance().sqOpenUserCenter(sdk.activity, 0);
        // Once logged in, the user centre shows the FloatDialog popup instead of the toast.
        assertTrue(shadowOf(sdk.activity.getApplication()).getLatestPopupWindow() instanceof FloatDialog);

        BindAccountManager.getInstance().openBindAccount(sdk.activity);
        Uri page = nextPage(sdk.activity);
        assertEquals("/sdk_bind.html", page.getPath());
        assertEquals(UserInformation.getInstance().getmUser().getUid(), page.getQueryParameter("uid"));
        // The bind page carries the logged-in uid and g_status 1.
        assertEquals("1", page.getQueryParameter("g_status"));
    }

    @Test
    public void savedAccountsComeBackFromThePreferences() throws Exception {
        sdk.init();
        for (String name : new String[]{"keep1", "keep2"}) {
            // keep1 gets pass-1 and keep2 gets pass-2, because charAt(4) is the digit; each add is
            // awaited in the preferences before the next, so their order is fixed.
            AccountManager.getInstance().addAccount(sdk.activity, new Account(name, "pass-" + name.charAt(4)));
            waitFor(() -> sdk.activity.getSharedPreferences("sq_h5_sdk_accounts", 0)
                    .getString("sq_sp_accounts", "").contains(name));
        }
        // Reloads the list from the preferences: the newest account comes first and the passwords
        // read back as given, yet the stored text does not contain pass-1 as written.
        AccountManager.getInstance().initAccount();
        List<Account> accounts = AccountManager.getInstance().getAccountsList();
        assertEquals("keep2", accounts.get(0).getName());
        assertEquals("pass-1", accounts.get(1).getPwd());
        assertTrue(!sdk.activity.getSharedPreferences("sq_h5_sdk_accounts", 0).getString("sq_sp_accounts", "")
                .contains("pass-1"));
    }
}
