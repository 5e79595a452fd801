/*
 * Drives RequestPermissionsActivity through three camera-permission outcomes under Robolectric and
 * checks that each one reaches the callback given to SQPermissions.requestCameraPermission. The
 * request helper sets the shadow package manager's rationale flag, makes the request from a plain
 * host activity, and builds the activity that the request started from the host's next started
 * intent. The rationale view holder is registered with PermissionsManager before any request, so
 * the overlay has views the test can inspect and click. Results from all three requests collect in
 * one list, so their order is part of the final assertion.
 */
package com.galrotor.base.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.galrotor.component.sqpermissions.SQPermissions;
import com.galrotor.component.sqpermissions.SQPermissionsRequestRationaleViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Shared by all three requests; its content, title and button views are the ones the overlay
     * uses, so the test reads and clicks them directly.
     */
    private final SQPermissionsRequestRationaleViewHolder holder = new SQPermissionsRequestRationaleViewHolder(true);
    /**
     * Receives r.result from every callback in call order; the final assertion expects granted,
     * then denied twice.
     */
    private final List<Integer> results = new ArrayList<>();
    private Activity host;

    private RequestPermissionsActivity request(boolean showRationale) {
        // Must be set before the request, because this flag decides whether the overlay shows
        // first or the system is asked at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, showRationale);
        SQPermissions.requestCameraPermission(host, 1, r -> results.add(r.result));
        // getNextStartedActivity consumes the intent fired from host, so each call builds the
        // activity for its own request.
        return Robolectric.buildActivity(RequestPermissionsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void grantedDeniedAndDontAskAgainEachReachTheListener() {
        PermissionsManager.getInstance().setPermissionsRequestRationaleViewHolder(holder);
        host = Robolectric.buildActivity(Activity.class).setup().get();

        // the rationale overlay explains the camera, the user agrees and the system grants
        RequestPermissionsActivity activity = request(true);
        assertEquals(View.VISIBLE, holder.contentView.getVisibility());
        assertEquals("相机权限申请", holder.titleView.getText().toString());
        // Before the user agrees, no system request has been made; the overlay is still waiting.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        holder.agreeButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, asked.requestedPermissions[0]);
        // Robolectric does not answer the request itself, so the test passes the grant back with
        // the captured request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());

        // the user disagrees on the overlay: denied without asking the system
        activity = request(true);
        holder.disagreeButton.performClick();
        // Disagreeing finishes the activity with a denial and never reaches the system request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());

        // "don't ask again": no rationale, the system is asked at once and denies
        activity = request(false);
        // With the rationale flag off, the request is made during setup, so it is already recorded
        // here.
        asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        List<Integer> expected = new ArrayList<>();
        expected.add(PackageManager.PERMISSION_GRANTED);
        expected.add(PackageManager.PERMISSION_DENIED);
        expected.add(PackageManager.PERMISSION_DENIED);
        assertEquals(expected, results);
    }
}
