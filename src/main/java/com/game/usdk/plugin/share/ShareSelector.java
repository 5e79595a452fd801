/*
 * Bottom-anchored dialog that lets the user pick one of four share scenes and writes the choice
 * into a ShareOptions. Callers use show(options, listener) to store both and open it; onCreate
 * inflates the layout by resource name and wires the four buttons, and onClick sets the scene,
 * closes the dialog and passes the same options object to the listener.
 */
package com.game.usdk.plugin.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ResUtil;

public class ShareSelector extends Dialog implements View.OnClickListener {
    private View rootView;
    private View wxSessionShareBtn;
    private View wxFriendShareBtn;
    private View qqSessionShareBtn;
    private View qqSpaceShareBtn;
    private ShareOptions shareOptions;
    private OnShareSceneSelectListener listener;

    public ShareSelector(Context context) {
        // Looks up the dialog style by name through ResUtil instead of a generated resource id.
        super(context, ResUtil.style(context, "Dialog.Alpha.Anim.Bottom"));
    }

    public ShareSelector(Context context, int themeResId) {
        super(context, ResUtil.style(context, "Dialog.Alpha.Anim.Bottom"));
    }

    public View getRootView() {
        return rootView;
    }

    public void setListener(OnShareSceneSelectListener listener) {
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because it creates rootView.
        initView();
        setContentView(rootView);
        initWindow();
    }

    private void initWindow() {
        if (getWindow() == null) return;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Spans the screen width and sits at the bottom; closing it by touching outside or
        // pressing back does not reach onClick, so the listener is not called.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerU.i("onStop dialog ~ ");
    }

    private void initView() {
        int fatherID = ResUtil.layout(getContext(), "plugin_share_selector_layout");
        View root = LayoutInflater.from(getContext()).inflate(fatherID, null, false);
        rootView = root;
        wxSessionShareBtn = findView("plugin_share_selector_wx_session");
        wxFriendShareBtn = findView("plugin_share_selector_wx_friend");
        qqSessionShareBtn = findView("plugin_share_selector_qq_session");
        qqSpaceShareBtn = findView("plugin_share_selector_qq_space");

        wxSessionShareBtn.setOnClickListener(this);
        wxFriendShareBtn.setOnClickListener(this);
        qqSessionShareBtn.setOnClickListener(this);
        qqSpaceShareBtn.setOnClickListener(this);
    }

    private View findView(String res) {
        // Resolves the view id by name, so it only works after initView has set rootView.
        return rootView.findViewById(ResUtil.view(rootView.getContext(), res));
    }


    @Override
    public void onClick(View view) {
        // Changes the caller's options in place: the Wx session button sets scene 1, Wx friend 2,
        // QQ 3 and QQ space 4, the values ShareCore.init maps to scene objects.
        if (view == wxSessionShareBtn) {
            shareOptions.setScene(1);
        } else if (view == wxFriendShareBtn) {
            shareOptions.setScene(2);
        } else if (view == qqSessionShareBtn) {
            shareOptions.setScene(3);
        } else if (view == qqSpaceShareBtn) {
            shareOptions.setScene(4);
        }
        dismiss();
        if (listener != null)
            listener.onSelect(shareOptions);
    }

    /**
     * Does nothing, so a plain show() call never displays this dialog; only the two-argument show
     * reaches super.show().
     */
    @Deprecated
    @Override
    public void show() {

    }

    /**
     * 显示选择平台
     *
     * @param shareOptions 参数
     * @param listener     回调监听
     */
    public void show(ShareOptions shareOptions, OnShareSceneSelectListener listener) {
        // Without a listener the choice could not be delivered, so it logs and returns without
        // showing the dialog.
        if (listener == null) {
            Log.e("GameUSDK", "未设置分享选择相关回调");
            return;
        }
        this.shareOptions = shareOptions;
        setListener(listener);
        // A dialog already on screen keeps showing but takes the new options and listener.
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * 分享选择回调
     */
    public interface OnShareSceneSelectListener {
        void onSelect(ShareOptions shareOptions);
    }
}
