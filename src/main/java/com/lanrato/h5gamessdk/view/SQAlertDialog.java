/*
 * A dialog with a title, a message and up to two buttons, inflated from a layout looked up by
 * name, with a fixed size and a transparent window background. The builder-style setters store
 * texts and attach click handlers. show copies the stored texts into the views just before
 * displaying, so texts set after show appear only on the next show call.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQAlertDialog extends Dialog {

    private final Context context;

    private String title;

    private String message;

    private String negativeText;

    private String positiveText;

    private TextView titleView;

    private TextView messageView;

    private TextView negativeButton;

    private TextView positiveButton;

    public SQAlertDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SQAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    private void init() {
        // Must come before setContentView, which init calls below; Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflation uses the context that ResourceUtils derives for a default font-size
        // configuration, while setContentView reads its dimensions from the original context.
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(this.context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Views are resolved by resource name at runtime, so the layout must contain ids named
        // title, message, negative and positive.
        View rootView = layoutInflater.inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_dialog_alert"), null, false);
        titleView = rootView.findViewById(ResourceMan.getResourceId(context, "title"));
        messageView = rootView.findViewById(ResourceMan.getResourceId(context, "message"));
        negativeButton = rootView.findViewById(ResourceMan.getResourceId(context, "negative"));
        positiveButton = rootView.findViewById(ResourceMan.getResourceId(context, "positive"));
        setContentView(rootView);

        Window window = getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void setContentView(View view) {
        // Every setContentView call gets the fixed width and the min-height dimension, applied as
        // an exact layout height.
        int width = context
                .getResources()
                .getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_default_alert_dialog_width"));
        int height = context
                .getResources()
                .getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_default_alert_dialog_min_height"));
        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    public SQAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SQAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SQAlertDialog setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        negativeText = text;
        // The handler only forwards the click with BUTTON_NEGATIVE and does not dismiss, so the
        // listener must call dismiss if the dialog should close.
        negativeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, BUTTON_NEGATIVE);
            }
        });
        return this;
    }

    public SQAlertDialog setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, BUTTON_POSITIVE);
            }
        });
        return this;
    }

    @Override
    public void show() {
        // A null title or null negative text hides that view; the positive button is never hidden
        // here, even with null text.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
        }
        positiveButton.setText(positiveText);
        super.show();
    }

    public String getString(int stringId) {
        return context.getString(stringId);
    }

    public int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }
}
