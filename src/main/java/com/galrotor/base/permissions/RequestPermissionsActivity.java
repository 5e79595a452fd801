/*
 * Works through the permission requests from the intent one at a time. showNext shows the
 * rationale for requests[index], and the view holder answers through requestPermission or
 * skipPermission. Either way onResult advances index, reports to PermissionsManager and shows the
 * next request. The activity finishes once index passes the end, and at once when the list is
 * missing or empty.
 */
package com.galrotor.base.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galrotor.base.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 透明的权限申请界面：依次为每个请求显示提示界面并发起系统权限申请，结果交给 PermissionsManager，
 * 最后一个请求有结果后关闭
 */
public class RequestPermissionsActivity extends Activity implements RequestPermissionHandler {

    private ArrayList<RequestPermissions> requests;
    private PermissionsRequestRationaleViewHolder viewHolder;
    /**
     * Position of the request on screen; it only grows, in onResult, before the manager hears the
     * result.
     */
    private int index;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the font-scale choice applies to the
        // activity's resources from the start.
        if (!PermissionsManager.getInstance().isFollowSystemFontSize()) {
            newBase = ResourceUtils.createDefaultFontSizeConfigurationContext(newBase);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transitions are set to none both here and in finish, so the page appears and leaves
        // without animation.
        overridePendingTransition(0, 0);
        requests = getIntent().getParcelableArrayListExtra("permissions");
        if (requests == null || requests.isEmpty()) {
            finish();
            return;
        }
        viewHolder = PermissionsManager.getInstance().getPermissionsRequestRationaleViewHolder();
        if (viewHolder == null) {
            viewHolder = new PermissionsRequestRationaleViewHolder();
        }
        // dp2px reads the holder's context
        viewHolder.context = this;
        setContentView(viewHolder.onCreateView(this, viewHolder.isFullscreenEnabled()));
        showNext();
    }

    private void showNext() {
        if (index >= requests.size()) {
            finish();
            return;
        }
        RequestPermissions request = requests.get(index);
        boolean showRationale = false;
        for (String permission : request.permissions) {
            // |= means one permission that needs an explanation is enough to show it for the whole
            // request.
            showRationale |= shouldShowRequestPermissionRationale(permission);
        }
        viewHolder.showPermissionRationale(request, this, showRationale);
    }

    @Override
    public void requestPermission(RequestPermissions requestPermissions) {
        requestPermissions.requesting = true;
        requestPermissions(requestPermissions.permissions, requestPermissions.requestCode);
    }

    @Override
    public void skipPermission(RequestPermissions requestPermissions) {
        int[] results = new int[requestPermissions.permissions.length];
        // A skip is reported like a refusal: every permission gets PERMISSION_DENIED (-1) and goes
        // down the same onResult path.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        onResult(requestPermissions.permissions, results);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onResult(permissions, grantResults);
    }

    private void onResult(String[] permissions, int[] grantResults) {
        // index must move before showNext runs; otherwise the same request would be shown again.
        index++;
        PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        showNext();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
