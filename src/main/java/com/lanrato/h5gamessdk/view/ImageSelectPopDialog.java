/*
 * Full-screen popup offering take photo, pick photo or cancel, used where a web page is waiting
 * for an image. Take and pick each set a flag, dismiss, and then call the matching
 * OnItemClickListener method. Cancel, a tap outside the buttons or the back key only dismiss. When
 * neither flag is set, the dismiss listener calls DWebView.onReceiveNullValue to tell the page
 * there is no value. Otherwise it clears the flags so the popup can be shown again.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

import wendu.dsbridge.DWebView;

/**
 * Popup for selecting a photo or taking a photo
 */
public class ImageSelectPopDialog extends PopupWindow implements View.OnClickListener {
    private final View mMenuView;
    private final Button btn_take_photo, btn_pick_photo;
    private final OnItemClickListener listener;
    private boolean isSelectPic = false;
    private boolean isTakePic = false;

    public ImageSelectPopDialog(final Activity context, OnItemClickListener itemsOnClick) {
        super(context);
        listener = itemsOnClick;

        // A default font-size context keeps the popup's text from being scaled by the user's font
        // setting, as in BaseDialog.
        Context configurationContext = ResourceUtils.createDefaultFontSizeConfigurationContext(context);

        //获取 image_select_pop_dialog
        LayoutInflater inflater = LayoutInflater.from(configurationContext);
        mMenuView = inflater.inflate(ResourceMan.getLayoutId(configurationContext, SDKAppManager.getInstance().getResName("SDK_LAYOUT_IMAGE_SELECT")), null);
        btn_take_photo = (Button) mMenuView.findViewById(ResourceMan.getResourceId(configurationContext, "btn_take_photo"));
        btn_pick_photo = (Button) mMenuView.findViewById(ResourceMan.getResourceId(configurationContext, "btn_pick_photo"));
        Button btn_cancel = (Button) mMenuView.findViewById(ResourceMan.getResourceId(configurationContext, "btn_cancel"));
        //取消按钮

        btn_cancel.setOnClickListener(v -> dismiss());
        //设置按钮监听
        btn_pick_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        //设置内容视图
        this.setContentView(mMenuView);
        //设置宽度
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //设置可获得焦点
        this.setFocusable(true);

        //设置点击窗外可关闭窗口
        this.setOutsideTouchable(true);
        //半透明背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The match-parent size plus this translucent background dims the whole window behind the
        // buttons. Being focusable lets the back key dismiss the popup through the same listener.
        this.setBackgroundDrawable(dw);
        //点击弹框内容区域外的部分则关闭弹出框
        mMenuView.setOnClickListener(v -> dismiss());

        // 未选择任何操作就关闭时，通知网页没有返回值
        this.setOnDismissListener(() -> {
            // onClick sets the flags before calling dismiss(), so this check can see which choice
            // was made, and resetting them here readies the popup for reuse.
            if (isSelectPic || isTakePic) {
                isSelectPic = false;
                isTakePic = false;
            } else {
                DWebView.onReceiveNullValue();
            }
        });
    }

    public void show(View view) {
        // 第一个参数指定了父View，第二个参数是位置，
        // 后面是x轴和y轴的偏移量
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Only the view's window token matters here. The popup is placed at the bottom of that
        // window with no offset, and its match-parent size makes it cover the whole window.
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    public interface OnItemClickListener {
        void takePic();
        void selectPic();
    }

    @Override
    public void onClick(View v) {
        // dismiss() runs before the listener callback, so the popup is already gone when the
        // picker or camera starts, and the page does not receive a null value.
        if (v == btn_pick_photo) {
            isSelectPic = true;
            dismiss();
            if (listener != null) listener.selectPic();
        } else if (v == btn_take_photo) {
            isTakePic = true;
            dismiss();
            if (listener != null) listener.takePic();
        }
    }
}
