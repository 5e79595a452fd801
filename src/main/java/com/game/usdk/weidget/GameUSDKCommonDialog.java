/*
 * Builds a dialog entirely in code: a white, rounded, vertical layout holding a title, a message,
 * an open content area and a row of buttons. All four text parts start hidden; each setter fills
 * in its text and shows it, so unset parts take no space. Sizes are given in dp and converted with
 * ViewUtils, and the layout uses 16 dp padding.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.baselibs.utils.ViewUtils;

/**
 * 通用提示框：标题、内容和最多两个按钮，没有设置的部分不显示
 */
public class GameUSDKCommonDialog extends Dialog {

    /**
     * Protected so subclasses can add their own views between the message and the buttons.
     */
    protected final LinearLayout contentLayout;
    private final TextView titleView;
    private final TextView messageView;
    private final Button button1;
    private final Button button2;

    public GameUSDKCommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = ViewUtils.dp2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The corner radius is half the padding, i.e. 8 dp.
        bg.setCornerRadius(padding / 2f);
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        // The message gets half the padding, 8 dp, above and below.
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        button1 = button(context, Color.parseColor("#FF8200"));
        button2 = button(context, Color.GRAY);
        // button2 is added first, so the grey secondary button sits on the left and the orange
        // primary button on the right.
        buttons.addView(button2);
        buttons.addView(button1);
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, int color) {
        Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setVisibility(View.GONE);
        // Zero width with weight 1 makes two visible buttons share the row equally; a single
        // visible button fills it, because GONE views take no space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int margin = ViewUtils.dp2px(context, 4);
        lp.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(lp);
        return button;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) instead of overriding it, so only calls with a
     * String argument also control the view's visibility.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * 主按钮
     */
    public void setButton1(String text, View.OnClickListener listener) {
        button1.setText(text);
        button1.setOnClickListener(listener);
        // Once shown, a button stays visible; no setter here hides it again.
        button1.setVisibility(View.VISIBLE);
    }

    /**
     * 次按钮
     */
    public void setButton2(String text, View.OnClickListener listener) {
        button2.setText(text);
        button2.setOnClickListener(listener);
        button2.setVisibility(View.VISIBLE);
    }
}
