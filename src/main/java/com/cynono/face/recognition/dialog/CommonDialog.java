/*
 * A configurable dialog with a title, an optional clickable subtitle, an HTML message and
 * confirm/cancel buttons. The chainable setters only record values in a DialogParams object.
 * onCreate inflates the layout and finds the views, and show() then copies the recorded values
 * onto those views in refreshView. Values set before show() appear when it is shown, but changes
 * to text, size, colour or button type made afterwards only reach the screen on the next show().
 * Click listeners are the exception: they are read from the params at click time.
 */
package com.cynono.face.recognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * @Description: 通用对话框，自定义参数
 */
public class CommonDialog extends Dialog {

    private View rootView;
    private TextView tvTitle;
    private TextView tvTitleButton;
    private TextView tvMessage;
    private TextView tvCancel;
    private TextView tvConfirm;
    private DialogParams dialogParams;
    private Context context;

    public CommonDialog(Context context) {
        // The default theme is looked up by resource name through ResourceMan rather than by a
        // compiled R id.
        this(context, ResourceMan.getStyleId(context, "CommonDialogStyle"));
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The params object is created here, not in onCreate, so setters called between
        // construction and show() have somewhere to store their values.
        initData(context);
    }

    /**
     * 初始化数据
     */
    private void initData(Context context) {
        this.context = context;
        dialogParams = new DialogParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView fields stay null until this runs. Dialog.show() triggers onCreate on the
        // first show, so refreshView can rely on them afterwards.
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The layout is inflated with the context returned by
        // createDefaultFontSizeConfigurationContext, while the width and height dimensions are
        // read from the dialog's own context.
        Context patchContext = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        int dialogWidth = getContext().getResources().getDimensionPixelSize(
                ResourceMan.getDimenId(getContext(), "sq_h5_sdk_dialog_width"));
        int dialogHeight = getContext().getResources().getDimensionPixelSize(
                ResourceMan.getDimenId(getContext(), "sq_h5_sdk_dialog_height"));

        rootView = View.inflate(patchContext,ResourceMan.getLayoutId(patchContext, "sq_h5_sdk_dialog_face_recognition"), null);
        // The dialog content gets a fixed pixel width and height taken from dimension resources,
        // not WRAP_CONTENT.
        setContentView(rootView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));

        tvTitle = rootView.findViewById(ResourceMan.getResourceId(patchContext, "tv_recognition_dialog_title"));
        tvTitleButton = rootView.findViewById(ResourceMan.getResourceId(patchContext, "tv_recognition_dialog_title_button"));
        tvMessage = rootView.findViewById(ResourceMan.getResourceId(patchContext, "tv_recognition_dialog_message"));
        tvCancel = rootView.findViewById(ResourceMan.getResourceId(patchContext, "tv_recognition_dialog_cancel"));
        tvConfirm = rootView.findViewById(ResourceMan.getResourceId(patchContext, "tv_recognition_dialog_confirm"));
    }

    /**
     * Chainable wrapper over Dialog.setCancelable, so it can be used inside a builder-style call
     * chain.
     */
    public CommonDialog setCancelType(boolean isCancelable) {
        setCancelable(isCancelable);
        return this;
    }

    /**
     * Like the other setters below, this only stores the value. It has no visible effect until
     * refreshView runs during show().
     */
    public CommonDialog setTitle(String title) {
        dialogParams.setTitle(title);
        return this;
    }

    public CommonDialog setTitleButtonContent(String titleButtonContent) {
        dialogParams.setTitleButtonContent(titleButtonContent);
        return this;
    }

    public CommonDialog setTitleButtonSize(float buttonSize) {
        dialogParams.setTitleButtonSize(buttonSize);
        return this;
    }

    public CommonDialog setTitleButtonColor(int buttonColor) {
        dialogParams.setTitleButtonColor(buttonColor);
        return this;
    }

    public CommonDialog setMessage(String message) {
        dialogParams.setMessage(message);
        return this;
    }

    public CommonDialog setConfirmContent(String confirmContent) {
        dialogParams.setConfirmContent(confirmContent);
        return this;
    }

    public CommonDialog setCancelContent(String cancelContent) {
        dialogParams.setCancelContent(cancelContent);
        return this;
    }

    public CommonDialog setButtonType(DialogParams.ButtonType buttonType) {
        dialogParams.setButtonType(buttonType);
        return this;
    }

    public CommonDialog setTitleButtonClickListener(DialogParams.ITitleButtonClickListener buttonClickListener) {
        dialogParams.setTitleButtonClickListener(buttonClickListener);
        return this;
    }

    public CommonDialog setConfirmClickListener(DialogParams.IConfirmClickListener confirmClickListener) {
        dialogParams.setConfirmClickListener(confirmClickListener);
        return this;
    }

    public CommonDialog setCancelClickListener(DialogParams.ICancelClickListener cancelClickListener) {
        dialogParams.setCancelClickListener(cancelClickListener);
        return this;
    }

    @Override
    public void show() {
        // super.show() must come first, because on the first show it runs onCreate, which creates
        // the views refreshView writes to.
        super.show();
        refreshView();
    }

    /**
     * 刷新dialog界面上的内容
     */
    private void refreshView() {
        tvTitle.setText(dialogParams.getTitle());

        // 小标题未设置字体大小，默认为小
        if (dialogParams.getTitleButtonSize() <= 0) {
            dialogParams.setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_face_recognition_text_size_small")));
        }
        // 小标题未设置颜色，默认为青色
        if (dialogParams.getTitleButtonColor() >= 0) {
            dialogParams.setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(getContext(), "sq_h5_sdk_face_recognition_color_cyan")));
        }

        // A null or empty subtitle text hides the subtitle view entirely (GONE).
        tvTitleButton.setVisibility(TextUtils.isEmpty(dialogParams.getTitleButtonContent()) ? View.GONE : View.VISIBLE);
        tvTitleButton.setText(dialogParams.getTitleButtonContent());
        tvTitleButton.setTextColor(dialogParams.getTitleButtonColor());
        tvTitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.getTitleButtonSize());

        // The listener is fetched when the click happens, so one set after show() still works.
        // Clicking does not dismiss the dialog, so the listener receives the dialog itself and has
        // to dismiss it if needed.
        tvTitleButton.setOnClickListener(view -> {
            if (dialogParams.getTitleButtonClickListener() != null) {
                dialogParams.getTitleButtonClickListener().onClickListener(this);
            }
        });

        // The message is parsed as HTML. When it is empty, the view is left untouched and keeps
        // its layout text or whatever an earlier show put there.
        if (!TextUtils.isEmpty(dialogParams.getMessage())) {
            tvMessage.setText(Html.fromHtml(dialogParams.getMessage()));
        }

        tvConfirm.setText(dialogParams.getConfirmContent());
        tvConfirm.setOnClickListener(view -> {
            if (dialogParams.getConfirmClickListener() != null) {
                dialogParams.getConfirmClickListener().onClickListener(this);
            }
        });

        tvCancel.setText(dialogParams.getCancelContent());
        tvCancel.setOnClickListener(view -> {
            if (dialogParams.getCancelClickListener() != null) {
                dialogParams.getCancelClickListener().onClickListener(this);
            }
        });
        // A null button type leaves both buttons as the layout defines them. Any type other than
        // ONLY_CONFIRM or ONLY_CANCEL shows both buttons.
        if (dialogParams.getButtonType() != null) {
            if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CONFIRM) {
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
            } else if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CANCEL) {
                tvConfirm.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
