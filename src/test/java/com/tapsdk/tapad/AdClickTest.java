/*
 * Checks how a click on an ad is handled. ad builds an AdInfo whose click, open-deeplink and
 * deeplink success and failure monitor URLs all point at the test backend under a per-ad prefix,
 * so InstallTrackingTest.assertHits can count which were called. The deeplink test installs the
 * ad's package first, so AdClickHandler opens the app. The landing-page test leaves the package
 * out and drives the LandingPageDialog fragment's WebView by hand: it downloads through the
 * download listener, then uses the back and close buttons. setUp resets the SDK's shared state the
 * way AdDownloadTest does, so each test starts fresh.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A click on an ad: its deeplink when the app is there, else its landing page, with the click and
 * deeplink monitor URLs reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    static final String BASE = "https://dl.gamehubimg.example";
    static final String MONITOR = BASE + "/monitor/";

    Activity activity;

    /**
     * Starts the test backend, gives the SDK the application context, clears its static state
     * through AdDownloadTest.restart, and builds a plain Activity to host the landing dialog.
     */
    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        AdDownloadTest.restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Button and whole-view clicks share one interaction, so either path sees the same type,
     * deeplink and landing URL. For name dp the package is com.demo.dp and the click monitor ends
     * in dp_click.
     */
    static AdInfo ad(String name, InteractionTypeEnum type, String deepLink, String jumpUrl, long apkSize, String md5) {
        TapAdResp.InteractionInfo.Builder interaction = new TapAdResp.InteractionInfo.Builder()
                .setInteractionType(type).setDeepLink(deepLink).setJumpUrl(jumpUrl);
        return new AdInfo(TapAdResp.AdObject.newBuilder().setTrackId("t-" + name)
                .setAppInfo(new TapAdResp.AppInfo.Builder().setPackageName("com.demo." + name).setAppName("Demo")
                        .setVersionName("1.0").setApkSize(apkSize).setApkMd5(md5))
                .setBtnInteractionInfo(interaction).setViewInteractionInfo(interaction)
                .addClickMonitorUrls(MONITOR + name + "_click").addOpenDeeplinkMonitorUrls(MONITOR + name + "_open")
                .addDpSuccessMonitorUrls(MONITOR + name + "_dp_ok").addDpFailedMonitorUrls(MONITOR + name + "_dp_failed")
                .build(), new TrackBackData(1, "r-" + name, "u-" + name));
    }

    @Test
    public void deeplinkOpensTheInstalledApp() throws Exception {
        // The app is installed before the click, so the deeplink opens it, reporting dp_open and
        // dp_dp_ok but never dp_dp_failed.
        InstallTrackingTest.install("com.demo.dp");
        AdInfo ad = ad("dp", InteractionTypeEnum.InteractionType_deepLink, "demodp://open/1", "", 0, "");

        // The click report is a call of its own, separate from the handler, and hits dp_click
        // once.
        new AdClickTracker(ad).reportClick(0, "", null);
        AdClickHandler.handleClick(activity, false, ad, null);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("demodp://open/1", opened.getDataString());
        assertEquals("com.demo.dp", opened.getPackage());
        InstallTrackingTest.assertHits("dp_click", 1);
        InstallTrackingTest.assertHits("dp_open", 1);
        InstallTrackingTest.assertHits("dp_dp_ok", 1);
        InstallTrackingTest.assertHits("dp_dp_failed", 0);
    }

    @Test
    public void withoutTheAppTheLandingPageOpensDownloadsItsApkAndCloses() throws Exception {
        int size = 64 * 1024;
        String landing = BASE + "/landing.html";
        AdInfo ad = ad("landing", InteractionTypeEnum.InteractionType_landingPage, "demolanding://open", landing,
                size, AdDownloadTest.md5(backend.DownloadRoutes.apk("landing.apk", size)));

        AdClickHandler.handleClick(activity, false, ad, null);
        // The landing dialog is a fragment, and the main looper must be idled before the fragment
        // manager can find it by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        LandingPageDialog page = (LandingPageDialog) activity.getFragmentManager().findFragmentByTag("LandingPageDialog");
        assertEquals(landing, shadowOf(page.webView).getLastLoadedUrl());

        // Plays the WebView asking to download the APK: the dialog shows its bottom bar and, once
        // the file is there, starts the install stub activity.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(BASE + "/apk/landing.apk?size=" + size, "demo-ua",
                "attachment; filename=landing.apk", "application/vnd.android.package-archive", size);
        AdDownloadTest.waitFor(() -> page.landingTracker.bottomBar.getVisibility() == View.VISIBLE);
        AdDownloadTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A link the page opens loads in the same WebView. Back goes back in its history while it
        // can and keeps the dialog, and close removes the fragment.
        page.shouldOpenUrl(page.webView, BASE + "/landing2.html");
        assertEquals(BASE + "/landing2.html", shadowOf(page.webView).getLastLoadedUrl());
        shadowOf(page.webView).setCanGoBack(true);
        page.backButton.performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertTrue(page.isAdded());
        page.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isAdded());
    }
}
