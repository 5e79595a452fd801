/*
 * Runs permission requests one batch at a time through a single shared instance. request stores
 * the batch as the pending request. On API 23 and later it starts RequestPermissionsActivity with
 * the batch; below API 23 it reports every permission as granted at once. Each result delivered to
 * onRequestPermissionsResult fills the slot for the current request. Once every slot is filled,
 * the pending request is cleared and the listener receives one callback per stored result,
 * followed by a completion call. hasPermission checks against the permission names collected from
 * Manifest.permission when the class loads.
 */
package com.galrotor.base.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galrotor.base.common.util.Preconditions;
import com.galrotor.base.permissions.internal.PendingRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * 权限请求管理类，用来权限请求，以及提供辅助功能  
 * </p>
 */
public final class PermissionsManager {

    public static final String TAG = "PermissionsManager";
    public static final PermissionsManager      instance        = new PermissionsManager();
    public static final List<String>            manifestPermissions;

    static {
        // Reads the value of every public field of Manifest.permission by reflection. A field
        // whose value cannot be read or cast to String has its stack trace printed and is skipped,
        // and the list keeps whatever was collected.
        manifestPermissions = new ArrayList<>();
        try {
            Field[] fields = Class.forName(Manifest.permission.class.getName()).getFields();
            for(Field f : fields) {
                try {
                    manifestPermissions.add((String)f.get(null));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public PendingRequest                       pendingRequest  = null;
    public boolean                              followSystemFontSize = true;
    public PermissionsRequestRationaleViewHolder rationaleViewHolder;


    public static PermissionsManager getInstance() {
        return instance;
    }

    public void request(Context context, RequestPermissions[] requests, OnMultiPermissionsRequestListener requestListener) {
        //当前已有请求，不处理
        if(pendingRequest != null) {
            // A call made while another batch is pending returns without starting anything or
            // calling its listener.
            return;
        }
        pendingRequest = new PendingRequest(requests, requestListener);

        // Runtime permission dialogs exist only from API 23; earlier versions grant manifest
        // permissions at install, so each request is answered with PERMISSION_GRANTED here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(context, RequestPermissionsActivity.class);
            intent.putExtra("permissions", new ArrayList<>(Arrays.asList(requests)));
            // Starting an activity from a non-Activity context needs a new task flag.
            if(!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            for(RequestPermissions r : requests) {
                int[] results = new int[r.permissions.length];
                for(int j = 0; j < results.length; j++) {
                    results[j] = PackageManager.PERMISSION_GRANTED;
                }
                // Each call matches the current request, so the requests advance in order; with
                // two requests, the second call brings current to 2 and delivers the results.
                onRequestPermissionsResult(r.permissions, results);
            }
        }
    }

    public GroupPermissionsRequest createGroupPermissionsRequest(int requestCode) {
        return new GroupPermissionsRequest(requestCode);
    }

    public MultiPermissionsRequest createMultiPermissionsRequest() {
        return new MultiPermissionsRequest();
    }

    public PermissionRequest createPermissionRequest(int requestCode) {
        return new PermissionRequest(requestCode);
    }

    public PermissionsRequestRationaleViewHolder getPermissionsRequestRationaleViewHolder() {
        return rationaleViewHolder;
    }

    /**
     * 判断是否已具备权限
     *
     * @param permission
     *         权限
     */
    public boolean hasPermission(Context context, String permission) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Names not found among the Manifest.permission values count as held.
        if(!manifestPermissions.contains(permission)) {
            //其他应用权限(非清单权限) 默认算有
            return true;
        }

        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否要跟随系统字体大小设置
     */
    public boolean isFollowSystemFontSize() {
        return followSystemFontSize;
    }

    /**
     * 设置是否要跟随系统字体大小设置，true则权限申请提示弹窗中字体也会随系统字体大小设置而变化
     *
     * @param followSystemFontSize
     *         true 跟随系统字体大小设置
     */
    public void setFollowSystemFontSize(boolean followSystemFontSize) {
        this.followSystemFontSize = followSystemFontSize;
    }

    /**
     * 设置自定义权限申请提示弹窗UI
     */
    public void setPermissionsRequestRationaleViewHolder(PermissionsRequestRationaleViewHolder rationaleViewHolder) {
        this.rationaleViewHolder = Preconditions.checkNotNull(rationaleViewHolder);
    }

    public void onRequestPermissionsResult(String permissions[], int[] grantResults) {
        // Kept in a local so the loop below still reads this batch after the field is cleared.
        PendingRequest pendingRequest = this.pendingRequest;
        if(pendingRequest == null) {
            return;
        }
        RequestPermissions request = pendingRequest.requests[pendingRequest.current];
        // A result whose permission array differs from the current request's is not stored, and
        // current does not advance.
        if(Arrays.equals(permissions, request.permissions)) {
            pendingRequest.results[pendingRequest.current++] = new MultiPermissionsResult(request.groupPermissions,
                    request.permissions, request.requestCode, grantResults);
        }
        boolean finished = pendingRequest.requests.length == pendingRequest.current;
        if(!finished) {
            return;
        }

        // Cleared before the callbacks run, so a listener may start a new batch from inside them.
        this.pendingRequest = null;
        for(MultiPermissionsResult s : pendingRequest.results) {
            if(!s.groupPermissions) {
                // Non-group requests hold one permission, so only index 0 is reported.
                PermissionResult r = new PermissionResult(s.permissions[0], s.requestCode, s.grantResults[0]);
                pendingRequest.requestListener.onPermissionRequestResult(r);
            } else {
                GroupPermissionsResult r = new GroupPermissionsResult(s.permissions, s.requestCode, s.grantResults);
                pendingRequest.requestListener.onGroupPermissionsRequestResult(r);
            }
        }
        pendingRequest.requestListener.onMultiPermissionsRequestCompleted();
    }
}
