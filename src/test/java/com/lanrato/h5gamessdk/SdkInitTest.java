/*
 * Checks, under Robolectric with the H5SdkRule fixture, that the application bootstrap has already
 * filled the URL table, app id, channel game id and resource-name lookup before any test code
 * runs, and that a later sdk.init() answers with code 10000. It then waits for the asynchronous
 * init config to switch the logo on and set the float, real-name and cdkey options, and for a new
 * startup report to be recorded. The startup report count is taken before init, so only a report
 * caused by this init can end the wait.
 */
package com.lanrato.h5gamessdk;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanrato.h5gamessdk.H5SdkRule.requests;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The application side's bootstrap, then sqSDKInit with the init config and the activation report. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * Key passed to H5SdkRule.requests to fetch the startup reports it has recorded.
     */
    private static final String STARTUP = "datain.example/api/v1/gn/sqw/platform/startup";

    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    @Test
    public void bootstrapThenInitAppliesTheConfigAndReportsActivation() throws Exception {
        // SDKAppManager.init: URL table, manifest app id, channel data, resource-name lookup
        assertTrue(UrlManager.getPlatformUrl() instanceof SQPlatformUrl);
        assertEquals("1001", UserInformation.getInstance().getAppid());
        assertEquals("android.game.1001", UserInformation.getInstance().getData_c_game_id());
        assertEquals("sq_h5_sdk_not_login", SDKAppManager.getInstance().getResName("SDK_NOT_LOGIN"));

        // Counted before init: an earlier report, such as one sent during the bootstrap, would
        // otherwise make the later wait pass at once.
        int reports = requests(STARTUP).length();
        // Logo display is forced off first, so isShowLogo turning true can only come from this
        // init's config.
        AccountManager.getInstance().setLogoModel(false);
        sdk.init();
        assertEquals(10000, (int) sdk.init.code);

        // the init config's switches are applied: the logo is shown, cdkeys are off
        waitFor(() -> AccountManager.getInstance().isShowLogo());
        assertTrue(InitConfigManager.getInstance().getFloatConfig().isShowFloat());
        assertEquals("根据国家规定，游戏用户需进行实名认证。", InitConfigManager.getInstance().getRealnameText());
        assertEquals(false, InitConfigManager.getInstance().isCdkeyFeatureEnabled());

        // the activation report reaches datain with an apitoken the stand-in accepts
        waitFor(() -> requests(STARTUP).length() > reports);
        JSONArray sent = requests(STARTUP);
        // The newest entry is the report this init triggered, since the count has grown past
        // reports.
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        assertEquals("startup", last.getString("ACTION"));
        // _code is the answer recorded with the request; 1 means its apitoken was accepted.
        assertEquals(1, last.getInt("_code"));
    }
}
