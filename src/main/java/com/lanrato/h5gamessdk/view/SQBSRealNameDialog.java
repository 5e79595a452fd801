/*
 * Real-name dialog variant with a layout resolved from SDK_DIALOG_BS_REALNAME. It shows no logo
 * and always hides the customer-service entry. In the restricted state it shows configured text in
 * place of the content it is given.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;

public class SQBSRealNameDialog extends SQRealNameDialog {

    public SQBSRealNameDialog(Context context) {
        super(context);
    }

    public SQBSRealNameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_BS_REALNAME"));
    }

    @Override
    protected boolean isShowLogo() {
        return false;
    }

    @Override
    public void setContent(String content) {
        String realnameContent = InitConfigManager.getInstance().getRealnameText();
        // 102：受限状态，优先使用配置下发的实名文案
        if (getState() == 102 && !TextUtils.isEmpty(realnameContent)) {
            super.setContent(realnameContent);
        } else {
            super.setContent(content);
        }
    }

    // 不显示客服入口
    @Override
    public void setContactCustomerServiceViewShow(boolean isShow) {
        // Whatever the caller passes, false is forwarded.
        super.setContactCustomerServiceViewShow(false);
    }
}
