/*
 * Wraps a ProgressWebView in a titled panel with back, close and OK controls and an optional
 * "don't show again" row. The constructors inflate the layout and bind each control, so the
 * setters can update the views right away as well as keep the values in fields. Back steps through
 * the web history and falls through to close once no history is left, and OK also goes to close.
 * Closing destroys the web view, notifies the registered WebViewCloseCallBack and, when the row is
 * showing and ticked, stores a flag through DBUtil.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ResUtil;

public class BaseCommonWebView extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up in initView and null-checked where it is used, so if the layout has no such id
     * those methods skip the web view work.
     */
    private ProgressWebView progressWebView;
    private View backBtn, closeBtn;
    private WebViewCloseCallBack callback;
    private Button okBtn;
    private TextView titleView;
    private CheckBox showAgainCheckBox;
    private TextView showAgainTipsTextView;
    private String showAgainTips;
    private String title;
    private String btnTitle;
    private View showAgainTipsView;

    public BaseCommonWebView(Context context) {
        super(context);
        initView(context);
    }

    public BaseCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseCommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }

    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
        if (okBtn != null) {
            okBtn.setText(btnTitle);
        }
    }

    /**
     * The row appears only when both views were found and the text is non-empty. Null or "" hides
     * it with GONE, which also makes the close path skip saving the flag.
     */
    public void setShowAgainTips(String showAgainTips) {
        this.showAgainTips = showAgainTips;
        if (showAgainTipsTextView != null && showAgainTipsView != null && !TextUtils.isEmpty(showAgainTips)) {
            showAgainTipsView.setVisibility(View.VISIBLE);
            showAgainTipsTextView.setText(showAgainTips);
        } else {
            if (showAgainTipsView != null) {
                showAgainTipsView.setVisibility(View.GONE);
            }
        }
    }

    public void setWebViewCloseCallBack(WebViewCloseCallBack callBack) {
        this.callback = callBack;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    private void initView(Context context) {

        // Inflates straight into this LinearLayout because the root is this, so the findViewById
        // calls below search the inflated children.
        LayoutInflater.from(getContext()).inflate(ResUtil.layout(getContext(), "gus_webview_common"), this);
        progressWebView = (ProgressWebView) this.findViewById(ResUtil.view(getContext(), "webview_common"));
        backBtn = this.findViewById(ResUtil.view(getContext(), "img_webview_back"));
        closeBtn = this.findViewById(ResUtil.view(getContext(), "img_webview_close"));
        okBtn = this.findViewById(ResUtil.view(getContext(), "btn_ok"));
        titleView = (TextView) this.findViewById(ResUtil.view(getContext(), "text_webview_title"));
        showAgainTipsView = this.findViewById(ResUtil.view(getContext(), "layout_show_again_tips"));
        showAgainCheckBox = this.findViewById(ResUtil.view(getContext(), "checkbox_show_again"));
        showAgainTipsTextView = this.findViewById(ResUtil.view(getContext(), "text_show_again_tips"));
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        showAgainTipsView.setOnClickListener(this);
    }

    /**
     * Used by the back button and callable from outside, for example on a hardware back press.
     * With history it goes back one page; otherwise it runs the same close handling as the close
     * button by simulating its click.
     */
    public void back() {
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        } else {
            closeBtn.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            back();
        } else if (v == closeBtn) {
            // The callback fires only when the web view exists, and only after it has been
            // destroyed, so the listener must not use the web view again.
            if (progressWebView != null) {
                progressWebView.destroy();
                if (callback != null) {
                    callback.onClosed();
                }
            }
            // The flag is written only if the row is visible and the box is ticked. A failure
            // while writing is printed and does not stop the close.
            if (showAgainTipsView.getVisibility() == View.VISIBLE && showAgainCheckBox.isChecked()) {
                try {
                    DBUtil.setBoolean(getContext(), "db_usdk_game", "key_dont_show_agreement_again", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == okBtn) {
            closeBtn.performClick();
        } else if (v == showAgainTipsView) {
            showAgainCheckBox.setChecked(!showAgainCheckBox.isChecked());
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        if (closeBtn != null) {
            closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setBackButtonVisible(boolean visible) {

        if (backBtn != null) {
            backBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the title bar keeps its layout while the back arrow is
     * hidden.
     */
    private void checkWebviewCanBack() {
        if (progressWebView.canGoBack()) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void load(String url) {
        if (progressWebView != null) {
            progressWebView.loadUrl(url);
        }
    }

    private boolean isCheck;

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
        if (showAgainCheckBox != null) {
            showAgainCheckBox.setChecked(isCheck);
        }
    }


    public interface WebViewCloseCallBack {
        void onClosed();
    }
}
