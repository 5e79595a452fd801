package com.tapsdk.tapad.group.ads;

/**
 * The host's answer to a network's download confirm dialog.
 */
public interface DirichletDownloadConfirmListener {
    void onDownloadConfirm();

    void onDownloadCancel();
}
