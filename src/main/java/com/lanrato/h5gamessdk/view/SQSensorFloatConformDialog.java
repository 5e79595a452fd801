/*
 * Shows a notice with a "don't show again" checkbox, and saves the checkbox state in DBUtil under
 * a fixed file and key when OK is pressed. show reads that saved flag first and returns without
 * showing once it is true, so in that case onCreate, which inflates the layout, never runs.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.DBUtil;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQSensorFloatConformDialog extends Dialog implements View.OnClickListener{

    public static final String DB_FILE_APP_CONFIG = "sdk_sq_db_config";
    /**
     * File and key shared between onClick, which writes the flag, and isNotShowAgain, which reads
     * it.
     */
    public static final String KEY_DO_ONT_SHOW_AGAIN = "sdk_sq_key_do_ont_show_again";

    private final Context context;

    private View rootView;
    private Button okView;
    private SQCheckBox showAgainCheckBox;

    public SQSensorFloatConformDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQSensorFloatConformDialog(Context context, int themeResId) {
        this(context);
    }

    public View getRootView(){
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

    private void initView() {
        final Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_SENSOR_FLOAT_CONFORM")), null, false);

        showAgainCheckBox = findView("cb_sensor_float_show_again");
        okView = findView("btn_ok");

        // OK is the only way to close the dialog, since initView and onCreate both turn off
        // cancelling and touch-outside dismissal.
        okView.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void setContentView(View view) {
        Context context = view.getContext() ;
        final int width = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "sq_h5_sdk_default_alert_dialog_width"));
        final int height = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "sq_h5_sdk_default_alert_dialog_min_height"));
        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    private  <T extends View> T findView(String res){
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if( v == okView){
            // Saves the checkbox state every time OK is tapped, so an unchecked box stores false
            // and the notice appears again next time.
            DBUtil.setBoolean(getContext().getApplicationContext(), DB_FILE_APP_CONFIG, KEY_DO_ONT_SHOW_AGAIN, showAgainCheckBox.isChecked());
            dismiss();
        }
    }

    private boolean isNotShowAgain(){
        return DBUtil.getBoolean(getContext().getApplicationContext(), DB_FILE_APP_CONFIG, KEY_DO_ONT_SHOW_AGAIN);
    }

    @Override
    public void show() {
        if(isNotShowAgain()){
            return;
        }
        super.show();
    }
}
