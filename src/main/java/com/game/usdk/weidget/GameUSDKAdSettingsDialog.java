/*
 * Shows a dimmed dialog with a close button and a switch that reads and writes the personalized-ad
 * setting through Sqad. The view tree is built in onCreate, and onStart sets the window dim each
 * time the dialog is shown.
 */
package com.game.usdk.weidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.game.usdk.xutils.tools.utils.ResUtil;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.component.sqad.Sqad;

public class GameUSDKAdSettingsDialog extends Dialog {

    private View rootView;

    public GameUSDKAdSettingsDialog(Activity activity) {
        super(activity, ResUtil.style(activity, "GameSDKNoTransparentDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Sets how dark the area behind the dialog is, from 0 for none to 1 for fully dark.
            attributes.dimAmount = 0.7f;
            window.setAttributes(attributes);
        }
    }

    private void initView() {
        // Inflated through the context returned by
        // ResourceUtils.createDefaultFontSizeConfigurationContext, and the ids below are resolved
        // by name against that same context.
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(context).inflate(ResUtil.layout(context, "gus_view_dialog_ad_settings"), null, false);
        View closeButton = rootView.findViewById(ResourceUtils.getResourceId(context, "close"));
        Switch personalizedAdStateSwitch = rootView.findViewById(ResourceUtils.getResourceId(context, "personalized_ad_enable_state"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The current state is set before the listener is attached, so this first setChecked does
        // not write the setting back.
        personalizedAdStateSwitch.setChecked(Sqad.isPersonalizedEnabled(getContext()));
        personalizedAdStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle by the user is written at once, and the dialog keeps no copy of the
                // setting.
                Sqad.setPersonalizedEnabled(getContext(), isChecked, true);
            }
        });
    }
}
