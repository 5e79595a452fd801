package com.qq.e.comm.compliance;

/**
 * Stand-in for GDT's answer to its download confirm dialog.
 */
public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
