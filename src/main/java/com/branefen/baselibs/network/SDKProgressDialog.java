/*
 * Loading dialog built in code rather than from a layout. It is a vertical, centered box padded by
 * 16dp, holding an indeterminate spinner and a label. The label's string is looked up by name
 * through ResourceMan at run time.
 */
package com.branefen.baselibs.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;

/**
 * Loading dialog shown while a request or a page is loading: a spinner and the text
 * sdk_baselibs_loading.
 */
public class SDKProgressDialog extends Dialog {

    public SDKProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the platform throws, so it runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // Converts 16dp to pixels; for example, density 3 gives 48.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        int textId = ResourceMan.getStringId(context, "sdk_baselibs_loading");
        // An id of 0 means no string of that name exists. The label then stays empty but still
        // takes its place in the layout.
        if (textId != 0) {
            text.setText(textId);
        }
        layout.addView(text);
        setContentView(layout);
    }
}
