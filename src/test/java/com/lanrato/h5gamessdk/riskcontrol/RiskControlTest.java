/*
 * Drives the risk-control screens under Robolectric the way a person would. Each test calls
 * RiskControl.INSTANCE with a stub strategy or callback that stands in for the platform and
 * records each request in calls. It then taps through the dialogs and checks the recorded requests
 * and which dialogs are still showing. The real-name test stays inside the SDK's own dialogs. The
 * face-recognition test hands off to the recognition activities, which it must build itself from
 * the intents that the game activity and the main activity start. The helpers tap, type, text,
 * find, idle and waitFor come from ScreenTestBase, and game is the activity the base provides.
 */
package com.lanrato.h5gamessdk.riskcontrol;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.activity.RecognitionResultActivity;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.galrotor.component.deviceinfo.system.SystemInfo;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.riskcontrol.data.ResponseInfo;
import com.lanrato.h5gamessdk.riskcontrol.view.SQRealNameVerifyDialog;
import com.lanrato.h5gamessdk.riskcontrol.view.SQRiskControlHelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay-time identity checks that the game SDK's platform asks the H5 SDK to show. */
@RunWith(RobolectricTestRunner.class)
public class RiskControlTest extends ScreenTestBase {
    /**
     * Copy-on-write, so the test thread can read the list while the face flow's stubs add to it,
     * possibly from another thread, without locking.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Searches start from the window's decor view so that any view in the dialog, buttons
     * included, is found by its resource name.
     */
    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** "Later" asks again, help explains, the form goes to the platform, and the success page closes itself. */
    @Test
    public void realNameVerify() {
        // The lambda plays the platform: it records name and ID number and reports success at
        // once, so the submit tap leads straight to the success page.
        RiskControl.INSTANCE.realNameVerify(game, null, (name, idNumber, callback) -> {
            calls.add(name + " " + idNumber);
            callback.onSuccess();
        });
        SQRealNameVerifyDialog verify = showing(SQRealNameVerifyDialog.class);
        View view = root(verify);
        assertEquals("立即认证", text(view, "btn_positive"));
        // The negative tap doesn't close the form; it flips to the exit-confirmation page, whose
        // buttons read continue and exit.
        tap(view, "btn_negative");
        assertEquals("继续认证", text(view, "btn_positive"));
        assertEquals("退出认证", text(view, "btn_negative"));
        // The exit page is whichever child the ViewFlipper currently shows, so its help button is
        // looked up there and not in the whole dialog.
        View exitPage = ((ViewFlipper) find(view, "view_flipper")).getCurrentView();
        assertTrue(findByText(exitPage, "未完成实名认证将无法继续支付，确定退出认证吗？").isShown());
        tap(exitPage, "btn_help");
        SQRiskControlHelpDialog helpDialog = showing(SQRiskControlHelpDialog.class);
        WebView page = (WebView) find(root(helpDialog), "web_view");
        // The help WebView must have loaded the platform's help URL for the real-name topic; the
        // shadow records the last URL loaded.
        assertEquals(UrlManager.getPlatformUrl().helpUrl(HelpContentType.RISK_CONTROL_REAL_NAME), shadowOf(page).getLastLoadedUrl());
        tap(root(helpDialog), "btn_ok");
        assertFalse(helpDialog.isShowing());

        // The positive button on the exit page returns to the form, whose button text goes back to
        // the first page's label.
        tap(view, "btn_positive");
        assertEquals("立即认证", text(view, "btn_positive"));
        type(view, "realname_edit", "张三");
        type(view, "idcard_edit", "110105199003070025");
        // With both fields filled, the submit reaches the stub exactly once, giving the single
        // entry checked next.
        tap(view, "btn_positive");
        assertEquals("[张三 110105199003070025]", calls.toString());
        // After success the negative button becomes a five-second close countdown; idling 5100 ms
        // of looper time runs it past zero, so the dialog dismisses itself.
        assertEquals("关闭窗口（5）", text(view, "btn_negative"));
        idle(5100);
        assertFalse(verify.isShowing());
    }

    /** Face recognition: the risk dialog of com.cynono, whose steps come back to the platform's strategy. */
    @Test
    public void faceRecognitionHandOff() {
        // Shadows a 64-bit ARM build and clears the cached CPU core count, so it is worked out
        // again under this build and not carried over from an earlier test. Camera is granted up
        // front.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        SystemInfo.cachedCpuCores = null;
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The strategy is the platform side: init answers certify-9 for the order, and verify
        // answers code 1 with a success message. Each call is recorded so the order of the two
        // requests can be checked.
        RiskControl.INSTANCE.faceRecognition(game, "player1", "张三", "110105199003070025", "order-7", "本次支付需人脸认证",
                new FaceRecognitionStrategy() {
                    @Override
                    public void requestFaceInit(Context ctx, String orderId, String info, ICallback<String> callback) {
                        calls.add("init " + orderId);
                        callback.onSuccess("certify-9");
                    }

                    @Override
                    public void requestFaceVerify(Context ctx, String orderId, String info, String certifyId, ICallback<ResponseInfo> callback) {
                        calls.add("verify " + orderId + " " + certifyId);
                        ResponseInfo info2 = new ResponseInfo();
                        info2.setCode(1);
                        info2.setMessage("认证成功");
                        callback.onSuccess(info2);
                    }
                });
        // The manager reports the flow as processing from the moment the risk dialog opens, and
        // must not clear that until the result page sends the player back.
        assertTrue(FaceRecognitionManager.getInstance().isRiskFaceVerifyProcessing());
        Dialog risk = ShadowDialog.getLatestDialog();
        assertTrue(findByText(root(risk), "为保障您的账号安全，本次支付需要完成本人人脸识别认证。").isShown());

        // The help link and the start button are found by their visible text.
        findByText(root(risk), "遇到问题").performClick();
        SQRiskControlHelpDialog helpDialog = showing(SQRiskControlHelpDialog.class);
        assertEquals(UrlManager.getPlatformUrl().helpUrl(HelpContentType.RISK_CONTROL_FACE_RECOGNITION),
                shadowOf((WebView) find(root(helpDialog), "web_view")).getLastLoadedUrl());
        tap(root(helpDialog), "btn_ok");

        findByText(root(risk), "开始认证").performClick();
        // Robolectric doesn't run started activities, so the test builds RecognitionMainActivity
        // from the intent the game started, and ticks the agreement box before pressing start.
        RecognitionMainActivity main = Robolectric.buildActivity(RecognitionMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ((CheckBox) main.findViewById(ResourceMan.getResourceId(main, "cb_recognition_main_agree"))).setChecked(true);
        main.findViewById(ResourceMan.getResourceId(main, "btn_recognition_main_start")).performClick();
        allowPermissions(main);
        // The stubs are reached asynchronously after the start press, so waitFor polls until both
        // have been called.
        waitFor(() -> calls.size() >= 2);
        // Init must come before verify, and verify must carry the certify id that init returned.
        assertEquals("[init order-7, verify order-7 certify-9]", calls.toString());

        // the result page's way back to the game ends the flow
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        // The result activity is built from the intent main started for a result. Its back-to-game
        // button sets the result code, which is then handed to main by hand, after which the flow
        // must no longer be processing.
        RecognitionResultActivity result = Robolectric.buildActivity(RecognitionResultActivity.class, forResult.intent).setup().get();
        result.findViewById(ResourceMan.getResourceId(result, "btn_recognition_result_back_game")).performClick();
        shadowOf(main).receiveResult(forResult.intent, shadowOf(result).getResultCode(), null);
        assertFalse(FaceRecognitionManager.getInstance().isRiskFaceVerifyProcessing());
    }
}
