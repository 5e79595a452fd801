/*
 * Each callback posts its work to the controller's handler and checks controller.destroyed inside
 * the posted task, because the controller can be torn down between the post and the run. The
 * controller's state field drives the flow. Progress is shown only in state 2, pause moves 2 to 3,
 * and resume moves 3 back to 2. Failure sets 4 from any state, and completion sets 5.
 */
package com.tapsdk.tapad;

import com.game.usdk.plugin.ad.tapadn.R;

import java.io.File;

/**
 * Shows the landing page download's progress, pause, failure and completion in the controller's
 * bottom bar, on the main thread; a completed file is opened, an APK through the installer.
 */
public final class WebViewDownloadListener implements DownloadManager.ProgressListener {
    public final WebViewDownloadController controller;

    public WebViewDownloadListener(WebViewDownloadController controller) {
        this.controller = controller;
    }

    @Override
    public final void onProgress(float progress, long totalBytes, long downloadedBytes, long speed) {
        controller.handler.post(() -> {
            if (controller.destroyed || controller.state != 2) {
                return;
            }
            // progress is a fraction, so 0.456 becomes 45 on the bar; the size text reads
            // downloaded/total.
            controller.progressBar.setProgress((int) (progress * 100));
            controller.fileSizeText.setText(WebViewDownloadController.formatSize(downloadedBytes) + "/"
                    + WebViewDownloadController.formatSize(totalBytes));
        });
    }

    @Override
    public final void onPaused() {
        controller.handler.post(() -> {
            // Only a running download pauses; a second pause, or one after a failure, changes
            // nothing.
            if (!controller.destroyed && controller.state == 2) {
                controller.state = 3;
                controller.fileSizeText.setText(controller.context.getString(R.string.tapad_dirichlet_download_paused));
                controller.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
            }
        });
    }

    @Override
    public final void onResumed() {
        controller.handler.post(() -> {
            if (!controller.destroyed && controller.state == 3) {
                controller.state = 2;
                controller.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_icon);
            }
        });
    }

    @Override
    public final void onFailed(int errorCode, String errorMessage) {
        controller.handler.post(() -> {
            if (!controller.destroyed) {
                // Failure is shown whatever the current state is.
                controller.state = 4;
                controller.fileSizeText.setText(controller.context.getString(R.string.tapad_dirichlet_download_error));
                controller.stateIcon.setImageResource(R.drawable.tapad_webview_downloading_pause_icon);
            }
        });
    }

    @Override
    public final void onCompleted() {
        controller.handler.post(() -> {
            HttpConfig request = controller.downloadRequest;
            // Without a request there is no file path, so completion is ignored.
            if (controller.destroyed || request == null) {
                return;
            }
            controller.state = 5;
            controller.progressBar.setProgress(100);
            // The file path comes from the request, with appId as the parent directory and
            // sdkVersion as the child name.
            File file = new File(request.appId, request.sdkVersion);
            if (controller.downloadInfo != null && controller.downloadInfo.isApk()) {
                controller.openInstaller(file);
            } else {
                controller.openFile(file);
            }
            // The reset is posted for this download's id once the file has been handed off.
            controller.postResetState(controller.downloadId);
        });
    }
}
