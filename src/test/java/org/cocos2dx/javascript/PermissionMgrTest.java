/*
 * Drives PermissionMgr.requestWritablePathPermission through its outcomes. First there is a plain
 * run; then, with the probe blocked, a dialog leads to a denial that may be asked again, a second
 * dialog leads to a denial for good, and a third dialog opens the app's settings page. A later
 * request is granted. The dialog helper waits for an AlertDialog with a given title, and answer
 * plays the system's reply to the permission intent Robolectric captured. The steps must run in
 * this order, since each dialog only shows after the previous answer arrives.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.cocos2dx.javascript.permission.PermissionMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The script's storage-permission flow: its dialogs, the system's request and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionMgrTest extends GameSideTestBase {

    /**
     * Polls until the latest dialog is a showing AlertDialog with exactly this title. Matching the
     * title keeps an earlier dialog with another title from being taken for the next one.
     */
    private AlertDialog dialog(String title) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The system's answer to the request the game made: allowed, denied, or denied for good. */
    private void answer(boolean allow, boolean askAgain) throws Exception {
        // The platform turns requestPermissions into an activity started for result with
        // ACTION_REQUEST_PERMISSIONS, so this wait is a wait for the game's request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            } else {
                // On denial, askAgain feeds shouldShowRequestPermissionRationale: true models a
                // denial that may be asked about again, false one the user chose not to be asked
                // about again.
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], askAgain);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // The result is delivered against the same request intent so that it reaches the activity
        // as the answer to that request. A grant leaves every result at 0, which is
        // PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void storageFlow() throws Exception {
        consent();
        PermissionMgr.requestWritablePathPermission("onPerm");
        // This first request is finished without any dialog being handled, and its callback
        // argument is 0.
        waitForJs("cc.onPerm(0)");
        // the probe file cannot be written (a folder holds its name) and storage is not granted
        assertTrue(new File(activity.getFilesDir(), "temp.txt").mkdirs());
        PermissionMgr.requestWritablePathPermission("onPerm");
        click(dialog("存储权限").getButton(AlertDialog.BUTTON_POSITIVE));
        answer(false, true);
        // The plain denial reports "2"; the grant further down reports "1".
        waitForJs("cc.eventUploadReturn(\"permission_request\",\"2\")");
        click(dialog("权限说明").getButton(AlertDialog.BUTTON_POSITIVE));
        answer(false, false);
        AlertDialog settings = dialog("存储权限");
        // Only this last dialog is checked for a visible negative button, before its positive
        // button opens the settings page.
        assertTrue(settings.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        click(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        // getNextStartedActivity removes the intent from the shadow's queue, so the next request
        // starts from an empty queue.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", page.getAction());
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
        // asked again and granted: the probe runs again, and with storage granted still fails
        PermissionMgr.requestWritablePathPermission("onPerm");
        click(dialog("存储权限").getButton(AlertDialog.BUTTON_POSITIVE));
        answer(true, false);
        waitForJs("cc.eventUploadReturn(\"permission_request\",\"1\")");
        waitForJs("cc.onPerm(1)");
        assertTrue(PermissionMgr.isOwnPermission());
    }
}
