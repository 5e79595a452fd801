/*
 * Shows a debug dialog with the mock report arguments (package name, version code, version name).
 * When no argument is missing, it also shows a list of the activate, register and pay report
 * states, with re-report and reset actions. The constructor runs init, which inflates the layout
 * and fills each section in turn. The list section registers a state-changed listener on the
 * MockDataReportManager singleton; that listener rewrites the shared item list and refreshes the
 * adapter, and the dismiss listener removes it again. When lackArgs has entries, the missing names
 * are shown instead and both the list and the reset button are hidden.
 */
package com.lanrato.h5gamessdk.mock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.h5gamessdk.view.BaseDialog;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MockDataReportStateDialog extends BaseDialog {

    /**
     * Bound to the main looper, so adapter refreshes triggered by state-change callbacks run on
     * the UI thread, whatever thread the manager calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final MockDataReportArguments mockDataReportArguments;
    /**
     * Names of missing arguments. Empty means the state list and reset button are shown; non-empty
     * hides both and shows the names. It must not be null, since three sections call isEmpty on
     * it.
     */
    private final List<String> lackArgs;

    public MockDataReportStateDialog(Context context,
                                     MockDataReportArguments mockDataReportArguments,
                                     List<String> lackArgs) {
        super(context);
        this.mockDataReportArguments = mockDataReportArguments;
        this.lackArgs = lackArgs;
        // init runs from the constructor, so both fields above must already be assigned when it
        // starts.
        init();
    }

    private void init() {
        // The no-title feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // This context, not getContext(), is used for inflating and for every resource lookup in
        // the sections below.
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        View contentView = LayoutInflater.from(context).inflate(
                ResourceMan.getLayoutId(context, "sq_h5_sdk_mock_data_report_state"), null, false
        );

        // The sections only look up and fill views inside contentView, so they can all run before
        // it is attached with setContentView.
        initTitle(context, contentView);
        initArgumentInfos(context, contentView);
        initArgumentExceptionText(context, contentView);
        initReportStateList(context, contentView);
        initResetReportStateButton(context, contentView);

        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout draw its own shape instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the listener stops the manager from replacing this dialog's items and
                // posting refreshes after it is gone. It runs even when no listener was registered
                // because arguments were missing.
                MockDataReportManager.getInstance().setMockDataReportStateChangedListener(null);
            }
        });
    }

    private void initTitle(Context context, View contentView) {
        View closeButton = contentView.findViewById(
                ResourceMan.getResourceId(context, "close")
        );
        // Closing only dismisses, which in turn runs the dismiss listener set in init.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initArgumentInfos(Context context, View contentView) {
        TextView packageNameView = contentView.findViewById(
                ResourceMan.getResourceId(context, "package_name")
        );
        packageNameView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_args_package_name_format"),
                mockDataReportArguments.packageName
        ));

        TextView versionCodeView = contentView.findViewById(
                ResourceMan.getResourceId(context, "version_code")
        );
        versionCodeView.setText(getString(
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_args_version_code_format"),
                mockDataReportArguments.versionCode
        ));

        TextView versionNameView = contentView.findViewById(
                ResourceMan.getResourceId(context, "version_name")
        );
        // The version name is shown as is, unlike the two fields above, which go through format
        // strings.
        versionNameView.setText(mockDataReportArguments.versionName);

        View argumentDetailsButton = contentView.findViewById(
                ResourceMan.getResourceId(context, "argument_details")
        );
        argumentDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MockDataReportManager.getInstance().showMockDataReportArgumentDialog();
            }
        });
    }

    private void initArgumentExceptionText(Context context, View contentView) {
        TextView argumentExceptionView = contentView.findViewById(
                ResourceMan.getResourceId(context, "argument_exception")
        );
        // lackArgs.toString() gives the list's bracketed form, e.g. a list holding a and b renders
        // as [a, b] inside the format string.
        if (!lackArgs.isEmpty()) {
            argumentExceptionView.setVisibility(View.VISIBLE);
            argumentExceptionView.setText(getString(
                    ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_lack_args_format"),
                    lackArgs.toString()
            ));
        } else {
            argumentExceptionView.setVisibility(View.GONE);
        }
    }

    private void initReportStateList(Context context, View contentView) {
        ListView reportStateListView = contentView.findViewById(
                ResourceMan.getResourceId(context, "report_state_list")
        );
        // With missing arguments, no items are built and no listener is registered, so state
        // changes are not shown.
        if (!lackArgs.isEmpty()) {
            reportStateListView.setVisibility(View.GONE);
            return;
        }

        final List<MockDataReportStateItem> items = new ArrayList<>();

        // A state value of 0 counts as not reported, 1 as reported successfully, and any other
        // value as reported but failed. For example, a pay state of 2 gives reported true and
        // isSuccess false, which the adapter draws with the fail icon.
        MockDataReportState reportState = MockDataReportManager.getInstance().getMockDataReportState();

        MockDataReportStateItem item1;
        // Activate gets a null click listener, so its row hides the re-report button.
        item1 = new MockDataReportStateItem(
                MockDataReportStateItemType.ACTIVATE,
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_activate_event"),
                reportState.getActivateState() != 0,
                reportState.getActivateState() == 1,
                null
        );
        items.add(item1);

        MockDataReportStateItem item3;
        item3 = new MockDataReportStateItem(
                MockDataReportStateItemType.REGISTER,
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_register_event"),
                reportState.getRegisterState() != 0,
                reportState.getRegisterState() == 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MockDataReportManager.getInstance().mockReportRegisterEvent();
                    }
                }
        );
        items.add(item3);

        MockDataReportStateItem item5;
        item5 = new MockDataReportStateItem(
                MockDataReportStateItemType.PAY,
                ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_pay_event"),
                reportState.getPayState() != 0,
                reportState.getPayState() == 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MockDataReportManager.getInstance().mockReportPayEvent();
                    }
                }
        );
        items.add(item5);

        // The adapter keeps this same list instance, so replacing entries in it below changes what
        // the list shows once notifyDataSetChanged runs.
        final MockDataReportStateItemAdapter adapter = new MockDataReportStateItemAdapter(items);

        MockDataReportManager.getInstance().setMockDataReportStateChangedListener(
                new MockDataReportStateChangedListener() {
                    @Override
                    public void onMockDataReportStateChanged(MockDataReportState reportState) {
                        // Items are replaced by copies rather than changed, since their fields are
                        // final. The type decides which state each copy reads, using the same 0/1
                        // rule as when the items were built.
                        for (int i = 0;i < items.size();i++) {
                            MockDataReportStateItem item = items.get(i);
                            switch (item.type) {
                                case ACTIVATE:
                                    items.set(i, item.copy(
                                            reportState.getActivateState() != 0,
                                            reportState.getActivateState() == 1
                                    ));
                                    break;
                                case REGISTER:
                                    items.set(i, item.copy(
                                            reportState.getRegisterState() != 0,
                                            reportState.getRegisterState() == 1
                                    ));
                                    break;
                                case PAY:
                                    items.set(i, item.copy(
                                            reportState.getPayState() != 0,
                                            reportState.getPayState() == 1
                                    ));
                                    break;
                            }
                        }
                        // The items are replaced on whatever thread calls back, but the adapter is
                        // only notified on the main thread, through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
        );
        reportStateListView.setAdapter(adapter);
    }

    private void initResetReportStateButton(Context context, View contentView) {
        Button resetReportStateButton = contentView.findViewById(
                ResourceMan.getResourceId(context, "reset_report_state")
        );
        if (!lackArgs.isEmpty()) {
            resetReportStateButton.setVisibility(View.GONE);
            return;
        }
        // The reset goes to the manager, then a confirmation toast is shown using the clicked
        // view's context.
        resetReportStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MockDataReportManager.getInstance().resetMockDataReportState();
                Context context = v.getContext();
                CommonUtils.showToast(
                        context,
                        context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_mock_data_report_reset_state_message"))
                );
            }
        });
    }
}
