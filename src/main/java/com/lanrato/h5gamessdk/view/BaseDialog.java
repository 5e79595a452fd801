/*
 * Base class for the SDK's dialogs. Any content view set through it is sized to the
 * sq_h5_sdk_dialog_width and sq_h5_sdk_dialog_height dimension resources. setContentView(int)
 * inflates with a default font-size context and then passes the view to setContentView(View), so
 * both paths get the same fixed size.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * 处理2点：
 * 1、不同分辨率上适配
 * 2、不同字体大小适配
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 使用默认字体大小配置的 Context 加载布局
     */
    @Override
    public void setContentView(int layoutResID) {
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        View view = LayoutInflater.from(context).inflate(layoutResID, null);

        setContentView(view);
    }

    @Override
    public void setContentView(View view) {

        // The dimension ids are resolved by name, so each resource qualifier set can supply its
        // own size for different screen resolutions.
        int width = getContext().getResources().getDimensionPixelSize(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_dialog_width"));
        int height = getContext().getResources().getDimensionPixelSize(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_dialog_height"));

        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Shortcut lookups against the dialog context's resources, for use by subclasses.
     */
    protected int getColor(int resId) {
       return getContext().getResources().getColor(resId);
    }


    protected String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    protected String getString(int resId, Object... args) {
        return getContext().getResources().getString(resId, args);
    }
}
