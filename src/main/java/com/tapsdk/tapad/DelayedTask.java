/*
 * run first clears the controller's pending-task field. Then, if the controller is not destroyed
 * and the package is found installed, it sets the controller's state to 1 and its download id to
 * -1, and hides the bottom bar.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Runs a few seconds after the install screen was opened: once the package is installed, the
 * landing page's download bar is put away.
 */
public final class DelayedTask implements Runnable {
    public final WebViewDownloadController controller;
    public final String packageName;

    public DelayedTask(WebViewDownloadController controller, String packageName) {
        this.controller = controller;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        controller.pendingTask = null;
        if (!controller.destroyed && PackageUtils.isPackageInstalled(controller.context, packageName)) {
            controller.state = 1;
            controller.downloadId = -1;
            controller.bottomBar.setVisibility(View.GONE);
        }
    }
}
