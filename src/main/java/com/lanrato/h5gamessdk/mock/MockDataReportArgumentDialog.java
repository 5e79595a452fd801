/*
 * Shows an untitled dialog listing the mock data-report arguments passed in, and lets the user
 * copy them all to the clipboard. The constructor stores the argument object and builds the whole
 * view at once. Each init step looks up views by resource name and fills them from that same
 * object; then the content view is set and the window background is cleared. Screen and clipboard
 * use separate format strings, so the copied text can list fields in a different order from the
 * screen.
 */
package com.lanrato.h5gamessdk.mock;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanrato.h5gamessdk.view.BaseDialog;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class MockDataReportArgumentDialog extends BaseDialog {

    private final MockDataReportArguments mockDataReportArguments;

    /**
     * The field is assigned before init() because every init step reads it. A null argument object
     * fails at the first field read in initArgumentInfos.
     */
    public MockDataReportArgumentDialog(Context context, MockDataReportArguments mockDataReportArguments) {
        super(context);
        this.mockDataReportArguments = mockDataReportArguments;
        init();
    }

    private void init() {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not dismiss the dialog; the close button wired in initTitle does.
        setCanceledOnTouchOutside(false);

        // The layout is inflated and every view, string and layout id is resolved by name against
        // this derived context, not getContext().
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        View contentView = LayoutInflater.from(context).inflate(
                ResourceMan.getLayoutId(context, "sq_h5_sdk_mock_data_argument_details"), null, false);

        // Each step fills its own views in the inflated tree before it is attached. All of them
        // must finish before setContentView.
        initTitle(context, contentView);
        initArgumentInfos(context, contentView);
        initAdArguments(context, contentView);
        initMediaArguments(context, contentView);
        initCopyButton(context, contentView);

        setContentView(contentView);

        Window window = getWindow();
        if (window != null) {
            // Replaces the default window background so only the layout's own drawing shows around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initTitle(Context context, View contentView) {
        View closeButton = contentView.findViewById(ResourceMan.getResourceId(context, "close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initArgumentInfos(Context context, View contentView) {
        TextView packageNameView = contentView.findViewById(ResourceMan.getResourceId(context, "package_name"));
        packageNameView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_args_package_name_format"),
                mockDataReportArguments.packageName));

        TextView versionCodeView = contentView.findViewById(ResourceMan.getResourceId(context, "version_code"));
        versionCodeView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_args_version_code_format"),
                mockDataReportArguments.versionCode));

        TextView versionNameView = contentView.findViewById(ResourceMan.getResourceId(context, "version_name"));
        // The version name is set as is, while the other three fields go through a format string.
        versionNameView.setText(mockDataReportArguments.versionName);

        TextView sdkVersionView = contentView.findViewById(ResourceMan.getResourceId(context, "sdk_version"));
        sdkVersionView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_args_sdk_version_format"),
                mockDataReportArguments.sdkVersion));
    }

    private void initAdArguments(Context context, View contentView) {
        TextView adArgumentsTextView = contentView.findViewById(ResourceMan.getResourceId(context, "ad_arguments"));
        // Eight values are passed by position, so the format resource must hold eight placeholders
        // in this same order.
        adArgumentsTextView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_ad_argument_format"),
                mockDataReportArguments.childGameId,
                mockDataReportArguments.childGameMark,
                mockDataReportArguments.refererType,
                mockDataReportArguments.referer,
                mockDataReportArguments.refererParam,
                mockDataReportArguments.adParam,
                mockDataReportArguments.adType,
                mockDataReportArguments.adBid));
    }

    private void initMediaArguments(Context context, View contentView) {
        TextView mediaArgumentsTextView = contentView.findViewById(ResourceMan.getResourceId(context, "media_arguments"));
        // Five media-channel values are passed by position. Changing their order here or in the
        // resource mislabels them.
        mediaArgumentsTextView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_media_argument_format"),
                mockDataReportArguments.mediaChannelName,
                mockDataReportArguments.mediaChannelType,
                mockDataReportArguments.mediaChannelAppId,
                mockDataReportArguments.mediaChannelAppName,
                mockDataReportArguments.mediaChannelAppKey));
    }

    private void initCopyButton(Context context, View contentView) {
        View copyButton = contentView.findViewById(ResourceMan.getResourceId(context, "copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the clicked view's context for the clipboard, the copy format and the
                // toast, not the derived context built in init.
                Context context = v.getContext();
                ClipboardManager clipboardManager = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // With no clipboard service, nothing is copied and no toast is shown.
                if (clipboardManager != null) {
                    clipboardManager.setText(buildCopyText(context));
                    CommonUtils.showToast(context, context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_copy_to_clipboard")));
                }
            }
        });
    }

    private CharSequence buildCopyText(Context context) {
        // Sixteen values feed the copy format. Here childGameMark comes before childGameId, the
        // reverse of initAdArguments, so the two resources differ in order.
        return context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_media_argument_copy_format"),
                mockDataReportArguments.packageName,
                mockDataReportArguments.versionCode,
                mockDataReportArguments.versionName,
                mockDataReportArguments.childGameMark,
                mockDataReportArguments.childGameId,
                mockDataReportArguments.refererType,
                mockDataReportArguments.referer,
                mockDataReportArguments.refererParam,
                mockDataReportArguments.adParam,
                mockDataReportArguments.adType,
                mockDataReportArguments.adBid,
                mockDataReportArguments.mediaChannelName,
                mockDataReportArguments.mediaChannelType,
                mockDataReportArguments.mediaChannelAppId,
                mockDataReportArguments.mediaChannelAppName,
                mockDataReportArguments.mediaChannelAppKey);
    }

}
