/*
 * Shows an in-app update prompt from an UpdateConfig and switches its layout between an initial, a
 * downloading and a finished panel as download events arrive. onCreate inflates the views and uses
 * the update type to decide whether the close button and the "don't remind again" box are offered.
 * It then either prepares a Downloader (download way 1) or leaves the prompt in the external-link
 * state. Update and finish clicks are offered to an intercept callback first, then start the
 * Downloader or open the URL in a browser. Listener callbacks and clicks all go through
 * handleState, which reads the mProgress value the listener writes.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.h5gamessdk.download.DownloadListener;
import com.lanrato.h5gamessdk.download.Downloader;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UpdateManager;
import com.lanrato.h5gamessdk.model.UpdateConfig;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQUpdateDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;
    /**
     * Last computed download percentage. The listener and onClick write it, and handleState reads
     * it when drawing the bar and text.
     */
    private int mProgress = 0;

    private View updateInitView;
    private View updateDownloadingView;
    private View updateFinishView;
    private ProgressBar updateProgress;
    private View updateProgressFrame;
    private TextView updateProgressText;
    private TextView updateByBrowserViewText;
    private Button updateBtn;
    private Button updateFinishBtn;
    private SQCheckBox dontRemindAgainCheckBox;

    private SQToolbar toolbar;
    private TextView msgView;

    private final Context mContext;

    private Downloader downloader;
    private UpdateConfig updateConfig;

    /**
     * Display states passed to handleState. -1 means the update goes through an external link: it
     * shows the same initial panel as STATE_DOWN_INIT, but no Downloader exists.
     */
    private static final int STATE_DOWN_UPDATE_OUT = -1;
    private static final int STATE_DOWN_INIT = 1;
    private static final int STATE_DOWN_START = 2;
    private static final int STATE_DOWN_PAUSE = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWN_FINISH = 5;

    /**
     * Consulted before an update or finish click is acted on; returning true consumes the click.
     */
    private final OnUpdateInterceptCallback updateInterceptCallback;

    public interface DialogDismissCallback {
        void onDismiss();
    }

    public interface OnUpdateInterceptCallback {
        boolean onIntercept(UpdateConfig updateConfig);
    }

    public SQUpdateDialog(Context context, int themesId, UpdateConfig updateConfig, OnUpdateInterceptCallback updateInterceptCallback) {
        this(context, updateConfig, updateInterceptCallback);
    }


    public SQUpdateDialog(Context context, UpdateConfig updateConfig, OnUpdateInterceptCallback updateInterceptCallback) {
        // The theme is resolved at runtime from whatever resource name SDKAppManager maps
        // "SDK_DIALOG_STYLE" to.
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.mContext = context;
        this.updateConfig = updateConfig;
        this.updateInterceptCallback = updateInterceptCallback;
    }

    public View getRootView() {
        return this.rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // initView must run first, because the toolbar and every other view field stay null until
        // the layout is inflated.
        setContentView(this.rootView);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor outside touches dismiss the prompt, so it closes only through
        // the toolbar close button, which is enabled only for optional updates.
        setCancelable(false);

        if (isOptionalUpdate()) {
            toolbar.setCloseEnabled(true);
            showDoNotRemindAgainCheckBox(true);
        } else {
            toolbar.setCloseEnabled(false);
            showDoNotRemindAgainCheckBox(false);
        }

        // Runs after initView so that msgView and updateBtn already exist when the message and
        // button visibility are applied.
        setUpdateConfig(updateConfig);

        // Only download way 1 creates a Downloader. Any other value leaves downloader null, and
        // onClick then opens the URL in a browser instead.
        if (updateConfig.getDownloadWay() == 1) {
            handleState(STATE_DOWN_INIT);
            initDownloader();
        } else {
            handleState(STATE_DOWN_UPDATE_OUT);
        }
    }

    private boolean isOptionalUpdate() {
        // Type 0 counts as optional here, while handleState tests separately for type 1, so any
        // other value gets neither branch there.
        return updateConfig.getUpdateType() == 0;
    }

    /**
     * The checkbox and the browser-link text share one spot: showing one hides the other. When the
     * box is hidden, the link appears only if the config allows it. The box is unchecked every
     * time it is shown, so a tick from an earlier state does not carry over.
     */
    private void showDoNotRemindAgainCheckBox(boolean isShow) {
        if (isShow) {
            updateByBrowserViewText.setVisibility(View.GONE);
            dontRemindAgainCheckBox.setVisibility(View.VISIBLE);
            dontRemindAgainCheckBox.setChecked(false);
        } else {
            if (updateConfig.isShowUpdateByBrowser()) {
                updateByBrowserViewText.setVisibility(View.VISIBLE);
            } else {
                updateByBrowserViewText.setVisibility(View.GONE);
            }
            dontRemindAgainCheckBox.setVisibility(View.GONE);
        }
    }

    private void setUpdateMsg(String msg) {
        if (msgView != null) {
            msgView.setText(msg);
        }
    }

    /**
     * Only sets visibility; the URL itself is read again from updateConfig when the button is
     * clicked.
     */
    private void setUpdateUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            updateBtn.setVisibility(View.VISIBLE);
        } else {
            updateBtn.setVisibility(View.GONE);

        }
    }

    private void initView() {
        // The layout is inflated with the context ResourceUtils returns, while ids are still
        // resolved against the dialog's own context.
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());

        this.rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance()
                .getResName("SDK_DIALOG_UPDATE")), null, false);

        this.toolbar = (SQToolbar) findView("toolbar");
        this.msgView = (TextView) findView("text_dialog_msg");

        this.updateInitView = findView("sq_sdk_update_view_init");
        this.updateDownloadingView = findView("sq_sdk_update_view_downloading");
        this.updateFinishView = findView("sq_sdk_update_view_download_finish");

        this.updateProgressText = (TextView) findView("sq_sdk_update_text_progress");
        this.updateByBrowserViewText = (TextView) findView("sq_sdk_dialog_text_update_browser");
        this.dontRemindAgainCheckBox = (SQCheckBox) findView("sq_sdk_dialog_dont_remind_again");
        this.updateProgressFrame = findView("sq_sdk_update_progress_frame");

        this.updateProgress = (ProgressBar) findView("sq_sdk_update_progress_download");
        this.mProgress = 0;
        this.updateProgress.setProgress(this.mProgress);

        this.updateBtn = (Button) findView("btn_ok");
        this.updateFinishBtn = (Button) findView("sq_sdk_update_btn_finish");

        // The toolbar close button goes through close() so the opt-out is recorded before
        // dismissal.
        this.toolbar.setCloseListener(v -> close());

        this.updateBtn.setOnClickListener(this);
        this.updateFinishBtn.setOnClickListener(this);
        updateByBrowserViewText.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    private void initDownloader() {
        // The URL and version passed here are set again below from the field, together with the
        // download way.
        this.downloader = new Downloader(mContext, getUpdateConfig().getUpdateUrl(), getUpdateConfig().getUpdateVersion());
        this.downloader.setDownloadListener(new DownloadListener() {

            @Override
            public void onStart() {
                handleState(STATE_DOWN_START);
            }

            @Override
            public void onUpdate(long completeSize, long apkFileSize) {
                // Multiplying by 1.0 forces floating-point division. For example, 2,500,000 of
                // 10,000,000 bytes gives 0.25 × 100 = 25, whereas integer division would stay at 0
                // until the download is complete.
                mProgress = (int) (completeSize * 1.0 / apkFileSize * 100);
                Logger.d("onUpdate, completeSize:" + completeSize + ",apkFileSize:" + apkFileSize + ",progress:" + mProgress);
                handleState(STATE_DOWNLOADING);
            }

            @Override
            public void onPause() {
                Logger.i("Downloader, onPause()");
                handleState(STATE_DOWN_PAUSE);
            }

            @Override
            public void onComplete() {
                // Forced to 100 so the finished state does not depend on the last onUpdate value.
                mProgress = 100;
                Logger.i("Downloader, onComplete()");
                handleState(STATE_DOWN_FINISH);
            }

            @Override
            public void onError() {
                // An error returns to the initial panel so the update button reappears for a
                // retry. mProgress is reset only by the next click.
                handleState(STATE_DOWN_INIT);
            }
        });
        if (null != downloader) {
            downloader.setDownloadUrl(updateConfig.getUpdateUrl());
            downloader.setDownloadVersion(updateConfig.getUpdateVersion());
            downloader.setDownloadType(updateConfig.getDownloadWay());
        }
    }

    private void handleState(int state) {
        Logger.i("update handleState(), state:" + state);
        // Each state maps to exactly one visible panel; -1 and 1 share the initial one.
        updateInitView.setVisibility(state == STATE_DOWN_INIT || state == STATE_DOWN_UPDATE_OUT ? View.VISIBLE : View.GONE);
        updateDownloadingView.setVisibility(state == STATE_DOWN_START || state == STATE_DOWNLOADING || state == STATE_DOWN_PAUSE ? View.VISIBLE : View.GONE);
        updateFinishView.setVisibility(state == STATE_DOWN_FINISH ? View.VISIBLE : View.GONE);

        // For forced updates (type 1), the browser link shows in every state except finished,
        // provided the config allows it.
        if (updateConfig.getUpdateType() == 1) {
            if (state == STATE_DOWN_FINISH || !updateConfig.isShowUpdateByBrowser()) {
                updateByBrowserViewText.setVisibility(View.GONE);
            } else {
                updateByBrowserViewText.setVisibility(View.VISIBLE);
            }
        }

        // STATE_DOWN_UPDATE_OUT has no case, so for it the update button stays as setUpdateUrl
        // left it.
        switch (state) {
            // There is no break here: START falls through into the paused/downloading branch to
            // get the same title, progress frame and hidden buttons. For optional updates it first
            // swaps the checkbox for the browser link.
            case STATE_DOWN_START: {
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(false);
                }
            }
            case STATE_DOWN_PAUSE:
            case STATE_DOWNLOADING: {
                this.toolbar.setTitle(getContext().getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_upgrade_title")));
                this.updateProgressFrame.setVisibility(View.VISIBLE);
                // START shows the frame without touching the bar or text. Downloading shows the
                // percentage, and paused shows a fixed message pointing the user to the download
                // manager, with the bar kept at the last value.
                if (state != STATE_DOWN_START && updateProgress != null && mProgress >= 0) {
                    updateProgress.setProgress(mProgress);
                    if (state == STATE_DOWNLOADING)
                        updateProgressText.setText("更新中 " + mProgress + "%");
                    if (state == STATE_DOWN_PAUSE)
                        updateProgressText.setText("更新已暂停，请在 [下载管理] 中继续。");
                }
                this.updateBtn.setVisibility(View.GONE);
                this.updateFinishBtn.setVisibility(View.GONE);
                break;
            }
            // The finish button that appears here is handled in onClick exactly like the update
            // button.
            case STATE_DOWN_FINISH: {
                this.toolbar.setTitle(getContext().getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_upgrade_title")));
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(true);
                }
                this.updateProgressFrame.setVisibility(View.GONE);
                this.updateBtn.setVisibility(View.GONE);
                this.updateFinishBtn.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_DOWN_INIT: {
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(true);
                }
                // The initial panel uses the second title string, unlike the downloading and
                // finished panels.
                this.toolbar.setTitle(getContext().getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_upgrade_title2")));
                this.updateProgressFrame.setVisibility(View.GONE);
                this.updateBtn.setVisibility(View.VISIBLE);
                this.updateFinishBtn.setVisibility(View.GONE);
                break;
            }
        }
    }

    private View findView(String id) {
        // Views are looked up by resource name, with the id resolved at runtime against the root
        // view's context.
        return this.rootView.findViewById(ResourceMan.getResourceId(this.rootView.getContext(), id));
    }

    private void close() {
        // The opt-out is recorded only on close, keyed by the update id, and only if the box is
        // ticked.
        if (dontRemindAgainCheckBox.isChecked()) {
            UpdateManager.setDontRemindAgain(mContext, updateConfig.getUpdateId());
        }

        dismiss();
        // UpdateManager is told the update was cancelled after the dialog is dismissed.
        UpdateManager.notifyCancelUpdate();
    }

    @Override
    public void onClick(View view) {
        if (view == updateBtn || view == updateFinishBtn) {
            // The intercept runs before the null and URL checks, so the callback may receive a
            // null config.
            if (updateInterceptCallback != null && updateInterceptCallback.onIntercept(updateConfig)) {
                return;
            }
            if (updateConfig == null || TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
                CommonUtils.showToast(getContext().getApplicationContext(), "下载链接配置异常。");
            } else {
                if (updateConfig.getDownloadWay() == 1) {
                    if (null != downloader) {
                        // Reset so that each click starts the progress bar from 0 again.
                        mProgress = 0;//每次点击下载显示进度条要从0开始
                        this.downloader.down();
                    }
                } else {
                    Logger.e("外部下载更新：" + getUpdateConfig().getUpdateUrl());
                    // Used when the download way is not 1, so no in-app Downloader is involved.
                    downloadByBrowser(getContext(), getUpdateConfig().getUpdateUrl());
                }
            }
        } else if (view == updateByBrowserViewText) {
            if (updateConfig != null && !TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
                Logger.e("外部下载更新：" + getUpdateConfig().getUpdateUrl());
                downloadByBrowser(getContext(), getUpdateConfig().getUpdateUrl());
            } else {
                CommonUtils.showToast(getContext().getApplicationContext(), "外跳链接配置异常。");
            }
        }
    }

    private void downloadByBrowser(Context context, String url) {
        // Opens the URL with ACTION_VIEW in the BROWSABLE category, leaving the system to pick a
        // browser.
        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.addCategory("android.intent.category.BROWSABLE");
        viewIntent.setData(Uri.parse(url));
        context.startActivity(viewIntent);
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        // The field keeps the value passed in, even null. Only the local variable below is
        // replaced by an empty UpdateConfig, so the message and button visibility are still set.
        if (updateConfig == null) {
            updateConfig = new UpdateConfig();
        }

        setUpdateMsg(updateConfig.getUpdateMsg());
        setUpdateUrl(updateConfig.getUpdateUrl());
    }

    public UpdateConfig getUpdateConfig() {
        return this.updateConfig;
    }
}
