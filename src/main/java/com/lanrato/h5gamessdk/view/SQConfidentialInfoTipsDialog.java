/*
 * Shows a message dialog that closes only through its toolbar close button or the confirm button,
 * since back presses and outside taps are disabled; a third button opens customer service for the
 * owning activity. The layout is inflated in onCreate before it is set as content.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQConfidentialInfoTipsDialog extends BaseDialog {

  private View rootView;
  private final Activity activity;
  private final String msg;

  /**
   * The dialog style is found by a resource name from SDKAppManager, and the activity is kept for
   * id lookups and the customer service call.
   */
  public SQConfidentialInfoTipsDialog(Activity context, String msg) {
    super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    this.activity = context;
    this.msg = msg;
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

    // Inflation goes through the context from
    // ResourceUtils.createDefaultFontSizeConfigurationContext rather than the dialog's own
    // context, and view ids are looked up by name at runtime.
    Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());

    rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_dialog_confidential_info_tips"), null, false);
    SQToolbar toolbar = rootView.findViewById(ResourceMan.getResourceId(context, "toolbar"));
    TextView tvMessage = rootView.findViewById(ResourceMan.getResourceId(activity, "message"));
    View tvConfirm = rootView.findViewById(ResourceMan.getResourceId(activity, "confirm"));
    View tvCustomerService = rootView.findViewById(ResourceMan.getResourceId(activity, "customer_service"));

    toolbar.setCloseListener(v -> dismiss());

    tvMessage.setText(msg);
    tvConfirm.setOnClickListener(v -> dismiss());
    // This button does not dismiss the dialog, so it stays open after customer service is
    // launched.
    tvCustomerService.setOnClickListener(v -> CustomerServiceManager.gotoCustomerService(activity));
  }
}
