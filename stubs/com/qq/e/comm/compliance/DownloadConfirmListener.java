package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Stand-in for GDT's hook that lets the app show its own download confirm dialog.
 */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int downloadAppType, String downloadUrl, DownloadConfirmCallBack callBack);
}
