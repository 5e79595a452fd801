/*
 * Shows a full-screen splash dialog with a health-gaming notice and an optional list of messages,
 * and dismisses it after a set delay. Unlike the other dialogs, it inflates its layout in the
 * constructor, so setTips and setMsgs can be called before show.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

import java.util.ArrayList;

public class SQSplashView extends Dialog {
    public static final long SPLASH_SHOW_TIME_DEFAULT = 3000L;

    /**
     * Delay in milliseconds before the dismiss posted by show. It is read when show runs, so
     * setSplashTime only affects later calls to show.
     */
    private long splashTime = SPLASH_SHOW_TIME_DEFAULT;
    private Context mContext;
    private View view;
    private TextView tv_msgs;
    private TextView tv_notices;
    private String msgs = null;
    private String tips = "健康游戏公告\n\n" +
            "抵制不良游戏，拒绝盗版游戏。\n" +
            "注意自我保护，谨防受骗上当。\n" +
            "适度游戏益脑，沉迷游戏伤身。\n" +
            "合理安排时间，享受健康生活。";

    public SQSplashView(Context context) {
        this(context, SPLASH_SHOW_TIME_DEFAULT);
    }

    public SQSplashView(Context context, long splashTime) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_FULLSCREEN_DIALOG_STYLE")));
        this.mContext = ResourceUtils.createDefaultFontSizeConfigurationContext(context);
        this.splashTime = splashTime;
        this.initView();
    }

    private void initView() {
        view = LayoutInflater.from(this.mContext).inflate(ResourceMan.getLayoutId(mContext, SDKAppManager.getInstance().getResName("SDK_SPLASH_LAYOUT")), null);
        tv_notices = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, SDKAppManager.getInstance().getResName("SDK_SPLASH_NOTICES")));
        tv_msgs = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, SDKAppManager.getInstance().getResName("SDK_SPLASH_MSGS")));

        tv_notices.setText(tips);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setSplashTime(long time) {
        this.splashTime = time;
    }

    public void setTips(String tips) {
        // Null or empty text keeps the current notice.
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        tv_notices.setText(tips);
    }

    public void setMsgs(ArrayList msgsList) {
        if (msgsList == null) {
            return;
        }
        // Each item is followed by a newline, so items "a" and "b" give "a\nb\n"; an empty list
        // clears the text view.
        StringBuffer tempBuffer = new StringBuffer();
        for (int i = 0; i < msgsList.size(); i++) {
            tempBuffer = tempBuffer.append(msgsList.get(i));
            tempBuffer.append("\n");
        }
        msgs = tempBuffer.toString();
        tv_msgs.setText(msgs);
    }

    @Override
    public void show() {
        if (view == null) {
            return;
        }
        super.show();
        // The dismiss is posted on the content view after super.show, so the dialog closes after
        // splashTime without any user input; each call to show posts its own dismiss.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, splashTime);
    }
}
