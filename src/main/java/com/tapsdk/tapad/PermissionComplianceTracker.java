/*
 * Singleton that watches the app's activities and reports permission requests, permission results
 * and the compliance bar's display and clicks through AdSdkCore. trackPermissionRequest stores a
 * pending record under a fixed request code. trackPermissionResult takes that record back to
 * compute how long the user took to decide. Activity callbacks track the current activity and
 * discard pending records older than 60 seconds. The compliance methods read ComplianceView's
 * private child views by reflection. They use this to list which items are shown and to wrap click
 * listeners with reporting.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.tapsdk.tapad.internal.ui.views.compliance.ComplianceView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 权限申请与合规栏展示/点击的事件追踪器
 */
public final class PermissionComplianceTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Lazily created singleton, published through double-checked locking in getInstance.
     */
    public static volatile PermissionComplianceTracker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ensures register adds the lifecycle callbacks at most once.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * The most recently started or resumed activity; it is weak so a finished activity can be
     * collected.
     */
    public WeakReference<Activity> activeActivity;

    /**
     * Pending requests keyed by request code, waiting for their result.
     */
    public final ConcurrentHashMap<Integer, PendingPermissionRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Time each permission was last requested, keyed by permission name.
     */
    public final ConcurrentHashMap<String, Long> grantTimes = new ConcurrentHashMap<>();
    
    // 已上报展示的 ComplianceView 弱引用
    public final ConcurrentHashMap<Integer, WeakReference<View>> viewRefs = new ConcurrentHashMap<>();

    /**
     * Maps permission names to report groups; unlisted permissions are reported as "other".
     */
    public static final HashMap<String, String> permissionGroups = new HashMap<>();
    static {
        permissionGroups.put("android.permission.POST_NOTIFICATIONS", "notification");
        permissionGroups.put("android.permission.ACCESS_FINE_LOCATION", "location");
        permissionGroups.put("android.permission.ACCESS_COARSE_LOCATION", "location");
        permissionGroups.put("android.permission.READ_PHONE_STATE", "phone_state");
        permissionGroups.put("android.permission.WRITE_EXTERNAL_STORAGE", "storage");
        permissionGroups.put("android.permission.READ_EXTERNAL_STORAGE", "storage");
    }

    public static PermissionComplianceTracker getInstance() {
        if (instance == null) {
            synchronized (PermissionComplianceTracker.class) {
                if (instance == null) {
                    instance = new PermissionComplianceTracker();
                }
            }
        }
        return instance;
    }

    public PermissionComplianceTracker() {
    }

    public void register(Context context) {
        // The flag is set before the context is checked, so a context without an Application
        // leaves the tracker permanently unregistered.
        if (!registered.compareAndSet(false, true)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
        }
    }

    // ==================== 权限申请追踪 ====================

    /**
     * 追踪权限申请发起
     */
    public void trackPermissionRequest(String[] permissions) {
        if (permissions == null || permissions.length == 0) return;

        try {
            PendingPermissionRequest pending = new PendingPermissionRequest();
            pending.timestamp = System.currentTimeMillis();
            
            String requestSource;
            
            requestSource = null;
            pending.trackId = null;
            // requestCode 固定为 10001
            int requestCode = 10001;
            pending.requestSource = requestSource;
            // A second request before its result replaces the first pending record.
            pendingRequests.put(requestCode, pending);

            // 上报 permission/request
            for (String permission : permissions) {
                String group = permissionGroups.get(permission);
                if (group == null) group = "other";
                
                grantTimes.put(permission, System.currentTimeMillis());
                
                AdSdkCore.getInstance().reportPermissionRequest(group, permission);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 追踪权限授权结果
     */
    public void trackPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            return;
        }

        try {
            // 获取之前的 pending 记录
            PendingPermissionRequest pending = pendingRequests.remove(requestCode);
            if (pending == null) {
                pending = new PendingPermissionRequest();
                // Backdating by one second makes the fallback duration about 1000 ms. For example,
                // a record from 4000 ms ago gives a duration of 4000.
                pending.timestamp = System.currentTimeMillis() - 1000;
            }

            long duration = System.currentTimeMillis() - pending.timestamp;
            
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                String group = permissionGroups.get(permission);
                if (group == null) group = "other";

                String decisionSource = "deny";
                if (isGranted) {
                    decisionSource = "allow";
                } else {
                    // 检查是否永久拒绝
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (!shouldShowRationale) {
                        decisionSource = "never_ask_again";
                    }
                }

                // 上报 permission/result
                AdSdkCore.getInstance().reportPermissionResult(
                        pending.trackId, pending.requestSource, group, 
                        permission, isGranted, duration, decisionSource);
            }
        } catch (Exception e) {
        }
    }

    // ==================== 半屏合规弹窗追踪 ====================

    /**
     * 追踪半屏合规弹窗展示（compliance/view）
     * @param complianceView ComplianceView 实例
     * @param adInfo 广告信息
     */
    public void trackComplianceView(ComplianceView complianceView, AdInfo adInfo) {
        // Reports nothing without both the view and the ad.
        if (complianceView == null || adInfo == null) return;

        try {
            // 缓存 View 引用
            viewRefs.put(complianceView.hashCode(), new WeakReference<View>(complianceView));

            // 收集展示的项
            java.util.ArrayList<String> showItems = collectShownItems(complianceView);
            
            String trackBackId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
            String trackId = adInfo.trackId;

            // 上报 compliance/view
            AdSdkCore tracker = AdSdkCore.getInstance();
            // The view event is recorded only while the core tracker is enabled.
            if (tracker.enabled) {
                try {
                    tracker.recordEvent("c8184bf5",
                            new ParamsBuilder().setTrackBackId(trackBackId).setTrackId(trackId)
                                    .put("compliance_type", "bottom_bar").put("show_items", showItems)
                                    .putAll(null).build());
                } catch (Exception e) {
                }
            }

            // Hook 合规项点击（通过反射获取 ComplianceView 的内部 View 并设置额外的监听器）
            hookClickListener(complianceView, "privacyTextView", adInfo, "privacy_policy");
            hookClickListener(complianceView, "permissionTextView", adInfo, "permission_info");
            hookClickListener(complianceView, "describeTextView", adInfo, "app_description");

        } catch (Exception e) {
        }
    }


    /**
     * 收集展示的合规项
     */
    public static java.util.ArrayList<String> collectShownItems(ComplianceView complianceView) {
        // Item names come out in a fixed order and include only children that are VISIBLE. A
        // reflection failure simply omits that item.
        java.util.ArrayList<String> items = new java.util.ArrayList<>();
        
        try {
            // 通过反射获取 ComplianceView 内部 View 的可见性
            if (isViewVisible(complianceView, "privacyTextView")) {
                items.add("privacy_policy");
            }
            if (isViewVisible(complianceView, "permissionTextView")) {
                items.add("permissions");
            }
            if (isViewVisible(complianceView, "describeTextView")) {
                items.add("app_info");
            }
            if (isViewVisible(complianceView, "privacyVersionTextView")) {
                items.add("app_version");
            }
            if (isViewVisible(complianceView, "supplierTextView")) {
                items.add("developer_info");
            }
        } catch (Exception e) {
        }
        
        return items;
    }

    /**
     * 检查 ComplianceView 内部字段的可见性
     */
    public static boolean isViewVisible(ComplianceView view, String fieldName) {
        try {
            // Any failure, such as a missing field or a non-View value, counts as not visible.
            java.lang.reflect.Field field = ComplianceView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            View innerView = (View) field.get(view);
            return innerView != null && innerView.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hook ComplianceView 内部 View 的点击事件
     */
    public void hookClickListener(ComplianceView complianceView, String fieldName, AdInfo adInfo, String complianceType) {
        try {
            java.lang.reflect.Field field = ComplianceView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            View innerView = (View) field.get(complianceView);
            // A null child is left untouched.
            if (innerView == null) return;

            // 获取原有的 OnClickListener
            View.OnClickListener originalListener = null;
            try {
                // getListenerInfo and mOnClickListener are hidden View internals. If reading them
                // fails, the view keeps its existing listener and its clicks are not reported.
                java.lang.reflect.Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
                getListenerInfo.setAccessible(true);
                Object listenerInfo = getListenerInfo.invoke(innerView);
                java.lang.reflect.Field clickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                clickListenerField.setAccessible(true);
                originalListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            } catch (Exception e) {
                return;
            }

            // Captured so the wrapper can still forward clicks to the listener it replaced.
            final View.OnClickListener finalOriginalListener = originalListener;
            
            // 设置新的 OnClickListener（包装原有的）
            innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String trackBackId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
                        String trackId = adInfo.trackId;

                        // 根据合规类型上报
                        switch (complianceType) {
                            case "privacy_policy":
                                String policyUrl = adInfo.appInfo != null ? adInfo.appInfo.privacyUrl : null;
                                AdSdkCore tracker = AdSdkCore.getInstance();
                                if (tracker.enabled) {
                                    tracker.recordEvent("13296cb7",
                                            new ParamsBuilder().setTrackBackId(trackBackId).setTrackId(trackId)
                                                    .put("policy_url", policyUrl).put("click_source", "compliance_view")
                                                    .putAll(null).build());
                                }
                                break;
                            case "permission_info":
                                String permissionInfo = adInfo.appInfo != null ? adInfo.appInfo.permissionUrl : null;
                                AdSdkCore.getInstance().reportComplianceClick(trackBackId, trackId, permissionInfo);
                                break;
                        }
                    } catch (Exception e) {
                    }

                    // 调用原有的点击事件
                    if (finalOriginalListener != null) {
                        finalOriginalListener.onClick(v);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    // ==================== Activity 生命周期回调 ====================

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the active activity, so it follows the one in front.
        activeActivity = new WeakReference<>(activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = new WeakReference<>(activity);

        // 清理超时的 pending 请求（超过60秒）
        long now = System.currentTimeMillis();
        // ConcurrentHashMap allows removal during iteration. A request made 70 seconds ago is
        // dropped; one made 30 seconds ago stays.
        for (Map.Entry<Integer, PendingPermissionRequest> entry : pendingRequests.entrySet()) {
            if (now - entry.getValue().timestamp > 60000) {
                pendingRequests.remove(entry.getKey());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only if the destroyed activity is the one being tracked.
        if (activeActivity != null && activeActivity.get() == activity) {
            activeActivity = null;
        }
    }

    // ==================== 内部类 ====================

    public static final class PendingPermissionRequest {
        /**
         * Stays null in every record built in this class.
         */
        public String trackId;
        public String requestSource;
        public long timestamp;
    }
}
