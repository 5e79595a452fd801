/*
 * Walks the face verification flow from the consent dialog to the back-to-game button. A fake SDK
 * callback answers the back-end requests and records each step in calls. Robolectric does not
 * launch activities, so each screen is built by hand from the intent its predecessor tried to
 * start. The result screen's outcome is then fed back with receiveResult.
 */
package com.cynono.face.recognition.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.activity.RecognitionResultActivity;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.base.permissions.RequestPermissionsActivity;
import com.galrotor.component.deviceinfo.system.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionManagerTest {

    /**
     * A thread-safe list, so entries added from any thread are visible when the test reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** The H5 SDK's side: it asks its back end for the certify id and the verdict. */
    private final FaceRecognitionManager.IFaceRecognitionCallback sdk = new FaceRecognitionManager.IFaceRecognitionCallback() {
        public void recognitionBack() {
            calls.add("back");
        }

        public void requestCertifyId(Context c, String idCard, String name, String orderId, String metaInfo, ICallback<String> cb) {
            calls.add("certify " + idCard);
            // Answers at once with a fixed certify id, which requestRecognitionResult must receive
            // back.
            cb.onSuccess("certify-1");
        }

        public void requestRecognitionResult(Context c, String idCard, String name, String orderId, String type, String metaInfo,
                                             String certifyId, String aliResult, ICallback<RecognitionResult> cb) {
            calls.add("result " + certifyId + " " + aliResult);
            RecognitionResult result = new RecognitionResult();
            // aliResult "1" maps to code 1, and anything else to 101. The success message checked
            // below relies on the face step reporting "1".
            result.setCode("1".equals(aliResult) ? 1 : 101);
            cb.onSuccess(result);
        }

        // These record nothing, so the exact calls list does not depend on whether they are
        // invoked.
        public void requestHelp(Context c, ICallback<String> cb) {
        }

        public void serviceClick(Context c) {
        }

        public void logoutClick() {
            calls.add("logout");
        }

        public void backGameClick() {
            calls.add("back to game");
        }

        public void agreementClick(int type) {
        }

        public void dataReport(int position, String type) {
        }
    };

    @Test
    public void dialogCameraVerifyAndResultLeadBackToTheGame() {
        // cachedCpuCores is reset so a value cached by an earlier test cannot carry over to this
        // ABI setting.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        SystemInfo.cachedCpuCores = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FaceRecognitionManager manager = FaceRecognitionManager.getInstance();
        // The manager is a singleton, so the callback is set before the dialog and every later
        // step reaches this fake.
        manager.setFaceRecognitionCallback(sdk);

        // The first argument, player1, is expected in the main screen's hint below, and the ID
        // card number is expected in the certify request.
        manager.showRecognitionDialog(game, "player1", "张三", "110101199001011234");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog starts RecognitionMainActivity from the game activity.
        dialog.findViewById(ResourceMan.getResourceId(game, "tv_recognition_dialog_confirm")).performClick();

        RecognitionMainActivity main = Robolectric.buildActivity(RecognitionMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextView hint = main.findViewById(ResourceMan.getResourceId(main, "tv_recognition_main_hint"));
        assertTrue(hint.getText().toString().contains("player1"));
        ((CheckBox) main.findViewById(ResourceMan.getResourceId(main, "cb_recognition_main_agree"))).setChecked(true);
        main.findViewById(ResourceMan.getResourceId(main, "btn_recognition_main_start")).performClick();

        // the camera permission, granted
        Intent permission = shadowOf(main).getNextStartedActivity();
        RequestPermissionsActivity ask = Robolectric.buildActivity(RequestPermissionsActivity.class, permission).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
        // The grant goes straight to the handler; Robolectric shows no system dialog.
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // the face service's answer arrives on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // The ID card number flows from showRecognitionDialog into requestCertifyId, and certify-1
        // flows from its answer into requestRecognitionResult.
        assertEquals("[certify 110101199001011234, result certify-1 1]", calls.toString());

        // Started for a result, so the result screen's outcome returns to the main screen below.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        RecognitionResultActivity result = Robolectric.buildActivity(RecognitionResultActivity.class, forResult.intent).setup().get();
        TextView message = result.findViewById(ResourceMan.getResourceId(result, "tv_recognition_result_message"));
        // This text follows from code 1 set by the fake result.
        assertEquals("认证成功", message.getText().toString());
        result.findViewById(ResourceMan.getResourceId(result, "btn_recognition_result_back_game")).performClick();
        assertTrue(result.isFinishing());

        // Robolectric does not route results itself, so the result code is delivered by hand. That
        // delivery triggers backGameClick and finishes the main screen.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(result).getResultCode(), null);
        assertTrue(calls.contains("back to game"));
        assertTrue(main.isFinishing());
    }
}
