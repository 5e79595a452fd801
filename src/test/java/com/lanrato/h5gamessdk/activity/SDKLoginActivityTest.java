/*
 * Robolectric tests that open SDKLoginActivity over a game activity and drive it through the
 * helpers of ScreenTestBase by view resource names. Each way in is picked with AccountManager's
 * login model: phone and SMS code, rapid registration, a saved account, Douyin or WeChat. Where it
 * is tested, the page refuses while the agreement box is unticked. A completed login ends in the
 * result "success 10000", and the user's login_account is checked. The rapid-registration steps
 * shared by two tests live in registerSuggestedAccount.
 */
package com.lanrato.h5gamessdk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotor.component.third.douyin.DouYin;
import com.galrotor.component.third.douyin.DouYinEntryActivity;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.lanrato.h5gamessdk.H5SdkRule;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.fragment.DouyinLoginFragment;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.view.AccountImageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's ways, each reaching the back end; refusals of empty fields and an unticked agreement. */
@RunWith(RobolectricTestRunner.class)
public class SDKLoginActivityTest extends ScreenTestBase {

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        // With login model 0 the page opens on phone login: the first field typed into is
        // phone_edit.
        AccountManager.getInstance().setLoginModel(0);
        SDKLoginActivity login = openLogin();
        View page = login.getWindow().getDecorView();
        type(page, "phone_edit", "13800138001");

        tap(page, "sq_h5_sdk_get_code");
        // Asking for a code before ticking the agreement only shows a toast asking the user to
        // read and accept the user agreement and the privacy policy.
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());

        tap(page, "agree_agreement");
        tap(page, "sq_h5_sdk_get_code");
        // Once the code is sent, the button's text turns into a countdown ending in "s后重新获取".
        waitFor(() -> text(page, "sq_h5_sdk_get_code").endsWith("s后重新获取"));
        idle(1100);
        tap(page, "login");
        // With the code field empty the login is refused, with a toast asking for the code.
        assertEquals("请输入验证码", toast());
        // H5SdkRule.smsCode gives the code the test back end issued for this number.
        type(page, "code_edit", H5SdkRule.smsCode("13800138001"));
        idle(1100);
        tap(page, "login");

        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        assertEquals("13800138001", loginUser.getString("login_account"));
        assertTrue(login.isFinishing());
        // the welcome toast over the game, for 3 s
        View welcome = null;
        // The welcome toast is a view added to the game's WindowManager. The loop keeps the last
        // view that holds text_welcome_account.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            welcome = find(v, "text_welcome_account") != null ? v : welcome;
        }
        assertEquals("13800138001", text(welcome, "text_welcome_account"));
        idle(3100);
        // After 3.1 s of idling, the toast's view has been detached from its window.
        assertTrue(welcome.getParent() == null);
        idle(61000);
    }

    /** Rapid registration of the suggested account; the dialog then saves its picture to the gallery. */
    @Test
    public void quickRegistrationSavesAccountImage() throws Exception {
        AccountManager.getInstance().setLoginModel(0);
        String account = registerSuggestedAccount();
        // Storage permissions are granted to the application and then allowed on the game
        // activity, so the dialog can save its picture.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowPermissions(game);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountImageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountImageDialog && dialog.isShowing());
        View view = dialog.getWindow().getDecorView();
        assertEquals(account, text(view, "text_save_account_account"));
        // The generated password is "tg" followed by six digits.
        assertTrue(text(view, "text_save_account_pwd").matches("tg\\d{6}"));
        // The dialog's title changes once the account-and-password screenshot has been saved to
        // the gallery.
        waitFor(() -> text(view, "text_dialog_title").equals("账号密码截图已保存到相册"));
        tap(view, "btn_ok");
        assertFalse(dialog.isShowing());
    }

    /** The saved accounts: one is deleted from the drop-down list, the other logs in. */
    @Test
    public void accountLoginWithSavedAccountList() throws Exception {
        AccountManager.getInstance().setLoginModel(0);
        String account = registerSuggestedAccount();
        allowPermissions(game);
        // The account-image dialog left by registration is dismissed, so the next dialog found is
        // the delete confirm.
        ShadowDialog.getLatestDialog().dismiss();
        // A second saved account is added and the user logs out. The results are then cleared, so
        // the coming assertions see only the next login.
        AccountManager.getInstance().addAccount(game, new Account("tgzhformer", "former123"));
        SQGamesSDK.getInstance().sqSDKLogout(game, loginCallback);
        loginResults.clear();

        View page = openLogin().getWindow().getDecorView();
        tap(page, "account_login");
        // The field first shows "tgzhformer", the account added last.
        waitFor(() -> "tgzhformer".equals(fieldText(page, "account_edit")));
        ((ViewGroup) find(page, "account_edit")).getChildAt(1).performClick();
        ListView list = (ListView) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        idle(100);
        // Both saved accounts are listed, and deleting row 0 asks for confirmation first.
        assertEquals(2, list.getAdapter().getCount());
        find(list.getChildAt(0), "delete").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除账号吗？", text(confirm.getWindow().getDecorView(), "message"));
        tap(confirm.getWindow().getDecorView(), "positive");
        // After the shown account is deleted, the field falls back to the account registered
        // earlier.
        waitFor(() -> account.equals(fieldText(page, "account_edit")));

        tap(page, "agree_agreement");
        idle(1000);
        tap(page, "login");
        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        assertEquals(account, loginUser.getString("login_account"));
    }

    /** A number that is already an account's name: the guide offers account registration, whose close leads back. */
    @Test
    public void registrationGuideForARegisteredNumber() throws Exception {
        AccountManager.getInstance().setLoginModel(0);
        View page = openLogin().getWindow().getDecorView();
        tap(page, "rapid_registration");
        waitFor(() -> fieldText(page, "account_edit").startsWith("tgzh"));
        // The account is registered under the name 13800138002, so that number is already taken
        // when the phone page later asks for a code.
        type(page, "account_edit", "13800138002");
        type(page, "password_edit", "abc12345");
        tap(page, "agree_agreement");
        tap(page, "register");
        waitFor(() -> !loginResults.isEmpty());
        SQGamesSDK.getInstance().sqSDKLogout(game, loginCallback);

        View phonePage = openLogin().getWindow().getDecorView();
        type(phonePage, "phone_edit", "13800138002");
        tap(phonePage, "agree_agreement");
        tap(phonePage, "sq_h5_sdk_get_code");
        waitFor(() -> find(phonePage, "message") != null);
        TextView message = (TextView) find(phonePage, "message");
        // Instead of sending a code, the page shows a message saying the number already has an
        // account, with a link to account registration.
        assertTrue(message.getText().toString().startsWith("该手机号已注册过账号"));
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        links[0].onClick(message);
        idle(100);
        ViewGroup toolbar = (ViewGroup) find(phonePage, "toolbar");
        // Child 3 of the toolbar is the close button of the registration page, and closing it
        // brings the phone field back.
        View close = toolbar.getChildAt(3);
        assertTrue(close.isShown());
        close.performClick();
        idle(100);
        assertTrue(find(phonePage, "phone_edit").isShown());
    }

    @Test
    public void douyinLogin() {
        // Login model 3 opens the Douyin page.
        AccountManager.getInstance().setLoginModel(3);
        DouYin.init(game.getApplicationContext(), "douyin_client_key");
        SDKLoginActivity login = openLogin();
        View page = login.getWindow().getDecorView();
        tap(page, "douyin_login");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        tap(page, "agree_agreement");
        tap(page, "douyin_login");

        // The intent started for Douyin's authorization is kept, then handed back as the answer
        // through DouYinEntryActivity.
        Intent answer = shadowOf(login).getNextStartedActivity();
        // the page leaves its activity before Douyin answers: the login still ends
        android.support.v4.app.FragmentManager pages = login.getSupportFragmentManager();
        // commitNow removes the DouyinLoginFragment at once, before the answer arrives.
        pages.beginTransaction().remove(pages.getFragments().stream()
                .filter(f -> f instanceof DouyinLoginFragment).findFirst().get()).commitNow();
        Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup();
        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        // The account made from Douyin's answer has a name starting "dy_".
        assertTrue(loginUser.getString("login_account").startsWith("dy_"));
        assertTrue(login.isFinishing());
    }

    /** There is no WeChat on this phone: the page says so, and its other way leads to phone login. */
    @Test
    public void wechatPage() {
        // Login model 1 opens the WeChat page.
        AccountManager.getInstance().setLoginModel(1);
        Wechat.init(game, "wx_app_id");
        View page = openLogin().getWindow().getDecorView();
        tap(page, "wechat_login");
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私政策》", toast());
        tap(page, "agree_agreement");
        tap(page, "wechat_login");
        // With the agreement ticked, a toast reports that WeChat isn't installed and asks to
        // install it first.
        assertEquals("请先安装微信", toast());
        tap(page, "other_login_way");
        assertTrue(find(page, "phone_edit").isShown());
    }

    /** From the phone page to rapid registration: registers the account the back end suggests. */
    private String registerSuggestedAccount() {
        // The suggested name is read from account_edit before registering; registration must
        // succeed before that name is returned.
        View page = openLogin().getWindow().getDecorView();
        tap(page, "rapid_registration");
        waitFor(() -> fieldText(page, "account_edit").startsWith("tgzh"));
        String account = fieldText(page, "account_edit");
        tap(page, "agree_agreement");
        tap(page, "register");
        waitFor(() -> !loginResults.isEmpty());
        assertEquals("success 10000", loginResults.get(0));
        return account;
    }
}
