/*
 * Shows an agreement prompt that cannot be cancelled, whose description carries two clickable
 * bracketed titles that open their documents in a web view. Accepting stores a flag through
 * DBUtil, calls the registered AgreementDialogCallback and dismisses the dialog. Exiting takes two
 * presses: the first swaps the title and text for a warning, and the second ends the process with
 * System.exit. The layout is built in onCreate, so setTitle and setDesc do nothing before the
 * dialog has been created. The dialog size comes from dimension resources, and a second skin is
 * applied for just one platform id.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.galrotor.base.common.util.ResourceUtils;

public class GameUSDKAgreementDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private TextView titleText, descText, exitView;
    private Button okView;

    /**
     * mState selects between the original prompt and the exit warning, and only the exit button
     * reads it.
     */
    private static final int STATE_DEFAULT = 0, STATE_CONFIRM = 1;
    private int mState = STATE_DEFAULT;
    private AgreementDialogCallback agreementDialogListn;
    private View rootView;
    /**
     * The default link color. setupSkin may replace it, and the spans read it each time they draw.
     */
    private int agreementHighLightTextColor = Color.parseColor("#0A4885");

    public GameUSDKAgreementDialog(Context context, int theme) {
        super(context, ResUtil.style(context, "GameSDKNoTransparentDialog"));
        this.context = context;
    }

    public GameUSDKAgreementDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // Clearing the dim and the window background leaves only the inflated layout's own
            // background visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void setContentView(View view) {
        Context context = view.getContext();
        int widthResId = ResourceUtils.getDimenId(context, "gus_dialog_width");
        int heightResId = ResourceUtils.getDimenId(context, "gus_dialog_height");
        int width = context.getResources().getDimensionPixelSize(widthResId);
        int height = context.getResources().getDimensionPixelSize(heightResId);
        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    public void setTitle(String title) {

        if (titleText != null) {
            // Empty or null text hides the view with GONE instead of leaving a blank line.
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setDesc(String desc) {
        if (descText != null) {
            descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            descText.setText(desc);
        }
    }

    private void initView() {

        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());

        rootView = LayoutInflater.from(context).inflate(ResUtil.layout(context, "gus_view_dialog_agreement"), null, false);
        titleText = (TextView) findView("text_agreement_title");
        descText = (TextView) findView("text_agreement_desc");
        okView = (Button) findView("btn_ok");
        exitView = (TextView) findView("btn_exit");

        okView.setOnClickListener(this);
        exitView.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // STATE_DEFAULT changes no text, so the title and description stay as the layout defines
        // them.
        setState(STATE_DEFAULT);
        setupSkin();
        // Runs after setupSkin, but the link color is read when the spans draw, not here.
        setAgreementTextLink(descText);
    }

    private void setupSkin() {
        // Returns early for every other platform id, keeping the layout's own look. Each resource
        // below is applied only when its name resolves to a non-zero id.
        if (!TextUtils.equals(GameUSDK.getInstance().getPlatformId(), "37h5")) {
            return;
        }
        int backgroundResId = ResourceUtils.getDrawableId(context, "sq_h5_sdk_dialog_default_bg");
        if (backgroundResId != 0) {
            rootView.setBackgroundResource(backgroundResId);
        }
        int titleTextColorResId = ResourceUtils.getColorId(context, "sq_h5_sdk_title_text_color");
        if (titleTextColorResId != 0) {
            titleText.setTextColor(context.getColor(titleTextColorResId));
        }
        int contentTextColorResId = ResourceUtils.getColorId(context, "sq_h5_sdk_dialog_message_text_color");
        if (contentTextColorResId != 0) {
            descText.setTextColor(context.getColor(contentTextColorResId));
        }
        int agreementHighLightTextColorResId = ResourceUtils.getColorId(context, "sq_h5_sdk_agreement_text_highlight_color");
        if (agreementHighLightTextColorResId != 0) {
            agreementHighLightTextColor = context.getColor(agreementHighLightTextColorResId);
        }
        int longBtnBackgroundResId = ResourceUtils.getDrawableId(context, "sq_h5_sdk_long_btn_bg");
        if (longBtnBackgroundResId != 0) {
            okView.setBackgroundResource(longBtnBackgroundResId);
        }
        int longBtnTextColorResId = ResourceUtils.getColorId(context, "sq_h5_sdk_long_btn_text_color");
        if (longBtnTextColorResId != 0) {
            okView.setTextColor(context.getColor(longBtnTextColorResId));
        }
        int textBtnTextColorResId = ResourceUtils.getColorId(context, "sq_h5_sdk_text_btn_text_color");
        if (textBtnTextColorResId != 0) {
            exitView.setTextColor(context.getColor(textBtnTextColorResId));
        }
    }

    private void setAgreementTextLink(final TextView descText) {
        // Works on the text set by the layout. If that text is empty there is nothing to link, and
        // the view is left as it is.
        if (descText == null || TextUtils.isEmpty(descText.getText().toString())) {
            return;
        }
        String agreementString = descText.getText().toString();
        SpannableString agreementSpanString = new SpannableString(agreementString);
        String yhxyKey = "《用户协议》";
        String yszcKey = "《隐私政策》";

        ClickableSpan yhxyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The URL comes from AntiAddictionManager with argument 2, while the other key
                // uses 1. Any failure to get or open it is logged, and the dialog stays open.
                try {
                    String yhxyUrl = AntiAddictionManager.getInstance().getUserAgreementUrl(2);
                    WebViewUtils.startWebView(context, yhxyUrl, "", new Bundle());
                } catch (Exception e) {
                    LoggerU.e("startWebView fail.", e);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling to a color change only, with no underline.
                ds.setColor(agreementHighLightTextColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan yszcClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    String yszcUrl = AntiAddictionManager.getInstance().getUserAgreementUrl(1);
                    WebViewUtils.startWebView(context, yszcUrl, "", new Bundle());
                } catch (Exception e) {
                    LoggerU.e("startWebView fail.", e);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(agreementHighLightTextColor);
                ds.setUnderlineText(false);
            }
        };
        // Each span covers the last occurrence of its key, from lastIndexOf to that index plus the
        // key's length. Both keys are expected to be present in the text.
        agreementSpanString.setSpan(yhxyClickSpan, agreementString.lastIndexOf(yhxyKey), agreementString.lastIndexOf(yhxyKey) + yhxyKey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementSpanString.setSpan(yszcClickSpan, agreementString.lastIndexOf(yszcKey), agreementString.lastIndexOf(yszcKey) + yszcKey.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        descText.setText(agreementSpanString);
        descText.setLinksClickable(true);
        // LinkMovementMethod is what sends taps on the spans to their onClick handlers.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private View findView(String res) {
        return rootView.findViewById(ResUtil.view(context, res));
    }


    @Override
    public void onClick(View v) {
        // Accepting goes through pop. Exiting needs two presses, and the warning set by setState
        // replaces the linked description with plain text.
        if (v == okView) {
            pop();
        } else if (v == exitView) {
            if (mState == STATE_CONFIRM) {
                // Ends the whole process at once, without calling the callback or storing the
                // accepted flag.
                System.exit(0);
            } else {
                setState(STATE_CONFIRM);
            }
        }
    }

    private void setState(int state) {
        mState = state;
        if (mState == STATE_CONFIRM) {
            setTitle("温馨提示");
            setDesc("若您选择不同意协议，我们将无法为您提供游戏服务。");
        }
    }

    private void pop() {
        // The accepted flag is written before the callback runs and before the dialog is
        // dismissed.
        DBUtil.setBoolean(getContext(), "db_usdk_game", "key_sp_agreement_ok", true);
        if (agreementDialogListn != null) {
            agreementDialogListn.onConfirm();
        }
        this.dismiss();
    }

    /**
     * 同意协议回调
     */
    public interface AgreementDialogCallback {
        void onConfirm();
    }

    public void setAgreementDialogListn(AgreementDialogCallback agreementDialogListn) {
        this.agreementDialogListn = agreementDialogListn;
    }
}
