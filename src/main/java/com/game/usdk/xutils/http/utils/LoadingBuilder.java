/*
 * createDialog builds a dialog with no title and a spinner and message side by side. The padding
 * values are raw pixels, not dp. The dialog comes back unshown and still cancellable, so the
 * caller must call show and dismiss.
 */
package com.game.usdk.xutils.http.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingBuilder {

    public static Dialog createDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setPadding(30, 0, 0, 0);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
