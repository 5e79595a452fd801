/*
 * Tests sharing through the share plugin's picker dialog and its demo activity. share builds a
 * text share and records the callback in events. pick clicks the picker's button for a scene,
 * found by a resource id built from the scene name. A share only succeeds when the package manager
 * has an activity that can receive a text/plain ACTION_SEND in the target package.
 */
package com.game.usdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.ShareDemoActivity;
import com.game.usdk.plugin.share.ShareSelector;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameUSDKTestBase {

    /** As SDK37Tools.share builds a text share with no scene chosen. */
    private void share() {
        TextShareConfig text = new TextShareConfig();
        text.setContent("一起来玩");
        text.setDesc("邀请");
        // Model 0 with type 1 and the text config; with scene 0 the picker dialog has to appear.
        ShareOptions options = new ShareOptions.Builder().model(0).scene(0).type(1, text).build();
        GameUSDK.getInstance().getSharePlugin().share(activity, options, new IShareCallback() {
            @Override
            public void shareSuccess() {
                events.add("shareSuccess");
            }

            @Override
            public void shareFail(int code, String msg) {
                events.add("shareFail " + code);
            }
        });
    }

    private void pick(String scene) throws Exception {
        // The picker must be the latest dialog; its button id is "plugin_share_selector_" plus the
        // scene.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ShareSelector);
        click(picker.findViewById(id("plugin_share_selector_" + scene)));
    }

    @Test
    public void shareThroughThePickerNeedsTheTargetApp() throws Exception {
        initSdk();
        int configs = log("share_params").length();
        share();
        // WeChat's open SDK finds no WeChat on the phone
        pick("wx_session");
        // With no app for that target installed, the share fails with code -3.
        waitFor(() -> events.contains("shareFail -3"));
        // A share_params request is sent for each share, including one that fails.
        assertEquals(configs + 1, log("share_params").length());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity");
        // Registers an activity in the target package with a filter for ACTION_SEND text/plain in
        // the default category, so the share intent can resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        int reports = log("share_report").length();
        share();
        pick("qq_session");
        waitFor(() -> events.contains("shareSuccess"));
        // The share is the next started Intent, addressed to the target package with the content
        // as EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("一起来玩", sent.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> log("share_report").length() > reports);
    }

    @Test
    public void shareDemoOpensAndShares() throws Exception {
        initSdk();
        Activity demo = Robolectric.buildActivity(ShareDemoActivity.class).setup().get();
        // Selects the local model before starting the share.
        demo.findViewById(id("plugin_share_demo_radios_model_local")).performClick();
        click(demo.findViewById(id("plugin_share_demo_tv_share")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The negative button of the confirm AlertDialog is the one that starts the share.
        Button start = ((android.app.AlertDialog) confirm).getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        click(start);
        // local model: the system share sheet
        waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
        // The local model hands off to the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(demo).getNextStartedActivity().getAction());
    }
}
