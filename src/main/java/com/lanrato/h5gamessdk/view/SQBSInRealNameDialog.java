/*
 * Real-name dialog variant that differs from its parent only by inflating the layout named
 * sq_h5_sdk_dialog_bs_in_realname.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;

import com.branefen.baselibs.utils.ResourceMan;

public class SQBSInRealNameDialog extends SQInRealNameDialog {

    public SQBSInRealNameDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_dialog_bs_in_realname");
    }
}
