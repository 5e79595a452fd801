/*
 * Process-wide singleton that owns at most one FloatView and ties it to the current activity.
 * showFloatView applies the gates (activity context, foreground flag, login state, config) and
 * rebuilds the ball when the activity changes. The voucher count is cached here so that a freshly
 * built ball and its menu receive the latest value.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.branefen.baselibs.utils.Logger;

/**
 * 悬浮球管理：每个游戏 Activity 一个悬浮球，登录后且 Activity 处于前台时显示，遵循初始化配置的 isShowFloat。
 */
public class FloatViewManager {
    /**
     * 悬浮窗中以弹框打开的网页（w_dialog=1），JS 的 sdkCloseBox / sdkMinBox 操作它
     */
    public static SQWebviewDialog webviewDialog;

    private static FloatViewManager instance;
    private FloatView floatView;
    private boolean canShowFloat;
    private int vouchersCount;

    private FloatViewManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public FloatView getFloatView() {
        return floatView;
    }

    /**
     * Activity 前台时为 true（onResume），onPause / onStop / onDestroy 时为 false
     */
    public void setCanShowFloat(boolean canShowFloat) {
        this.canShowFloat = canShowFloat;
    }

    public void showFloatView(Context context) {
        // setCanShowFloat(true) has to run before this call. When any gate fails, the method
        // returns silently and leaves an existing ball as it was.
        if (!(context instanceof Activity) || !canShowFloat || !UserInformation.getInstance().isLogin()) {
            return;
        }
        FloatConfig floatConfig = InitConfigManager.getInstance().getFloatConfig();
        if (floatConfig == null || !floatConfig.isShowFloat()) {
            Logger.i("float view is off by config");
            return;
        }
        Activity activity = (Activity) context;
        // A ball belongs to the activity it was built with; switching activities destroys it,
        // which closes its menu and detaches it from the old activity.
        if (floatView != null && floatView.getActivity() != activity) {
            destroyFloatView();
        }
        if (floatView == null) {
            floatView = new FloatView(activity, floatConfig);
            // Replays the cached count, since setTextTipVouchersCount may have run before any ball
            // existed.
            floatView.setVouchersCount(vouchersCount);
        }
        floatView.show();
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void destroyFloatView() {
        if (floatView != null) {
            floatView.destroy();
            // Cleared so that the next showFloatView builds a new ball.
            floatView = null;
        }
    }

    /**
     * 账号变化后刷新悬浮菜单上的账号名
     */
    public void notifyUpdate() {
        if (floatView != null) {
            floatView.notifyUpdate();
        }
    }

    public void setTextTipVouchersCount(int vouchersCount) {
        this.vouchersCount = vouchersCount;
        if (floatView != null) {
            floatView.setVouchersCount(vouchersCount);
        }
    }
}
