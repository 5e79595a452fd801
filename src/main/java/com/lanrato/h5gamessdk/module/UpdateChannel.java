/*
 * Contract for showing an UpdateConfig and for storing a per-updateId choice not to be reminded
 * again, kept through the given Context.
 */
package com.lanrato.h5gamessdk.module;

import android.content.Context;

import com.lanrato.h5gamessdk.model.UpdateConfig;

/**
 * How an update is offered; the meta-data sq_update_channel may name another implementation.
 */
public interface UpdateChannel {

    void showUpdateDialog(Context context, UpdateConfig updateConfig);

    boolean isUpdateDialogShowed();

    boolean isDontRemindAgain(Context context, String updateId);

    void setDontRemindAgain(Context context, String updateId);
}
