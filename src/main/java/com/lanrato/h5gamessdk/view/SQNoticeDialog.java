/*
 * Shows a notice's text in a non-cancelable dialog with a toolbar close button. The notice can be
 * set before or after onCreate. setNoticeMsg stores it and updates msgView if it exists, and
 * initView applies any notice stored earlier. close records show-once notices through
 * NoticeManager, dismisses the dialog, then tells NoticeManager it closed.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.NoticeManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQNoticeDialog extends BaseDialog {
    private View rootView;

    private NoticeManager.NoticeInfo noticeInfo;
    private TextView msgView;


    public SQNoticeDialog(Context context) {
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQNoticeDialog(Context context, int themeResId) {
        this(context);
    }


    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setNoticeMsg(NoticeManager.NoticeInfo info) {

        this.noticeInfo = info;
        // Before onCreate, msgView is null, so the text is applied later by initView from
        // noticeInfo.
        if (msgView != null) {
            msgView.setText(info.content);
        }
    }

    private void initView() {
        Context configurationContext = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(configurationContext).inflate(
                ResourceMan.getLayoutId(configurationContext,
                        SDKAppManager.getInstance().getResName("SDK_DIALOG_NOTICE")), null, false);
        // The layout must contain a SQToolbar with id toolbar and a TextView with id
        // text_dialog_msg, or the casts and listener setup fail.
        SQToolbar toolbar = (SQToolbar) findView("toolbar");
        msgView = (TextView) findView("text_dialog_msg");
        // The toolbar is the only way to close, since touches outside and the back key are
        // disabled.
        toolbar.setCloseListener(v -> close(v.getContext()));

        setCanceledOnTouchOutside(false);

        if (noticeInfo != null) {
            msgView.setText(noticeInfo.content);
        }
    }

    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }


    /**
     * 关闭窗口，并更新状态
     */
    public void close(Context context) {

        // Only notices flagged once are recorded by id; others may be shown again later.
        if (noticeInfo != null && noticeInfo.once) {
            //只显示一次,才记录
            NoticeManager.setNoticeShowedAlready(context, noticeInfo.id);
        }

        // notifyNoticeClose runs after dismiss, so whatever it triggers runs once this dialog is
        // already dismissing.
        dismiss();
        //通知外部关闭
        NoticeManager.notifyNoticeClose();
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }
}
