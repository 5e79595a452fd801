/*
 * Shows the SDK update dialog and remembers a user's "don't remind again" choice for optional
 * updates. A single update id is kept in a private SharedPreferences file, and showUpdateDialog
 * skips an optional update whose id matches it. The class also passes itself to the dialog as the
 * intercept callback.
 */
package com.lanrato.h5gamessdk.module.def;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.model.UpdateConfig;
import com.lanrato.h5gamessdk.module.UpdateChannel;
import com.lanrato.h5gamessdk.view.SQUpdateDialog;
import com.branefen.baselibs.utils.Logger;

public class DefaultUpdateChannel implements UpdateChannel, SQUpdateDialog.OnUpdateInterceptCallback {
    private static final String SP_FILE_NAME = "sq_update";
    private static final String KEY_DONT_REMIND_AGAIN = "dont_remind_again";

    /**
     * Only the most recently created dialog is held, so isUpdateDialogShowed reflects that dialog
     * alone.
     */
    private SQUpdateDialog updateDialog;

    @Override
    public void showUpdateDialog(Context context, UpdateConfig updateConfig) {
        // update type 0 is the optional update that the user may silence
        if (updateConfig.getUpdateType() == 0 && isDontRemindAgain(context, updateConfig.getUpdateId())) {
            Logger.w("不再提醒更新: " + updateConfig.getUpdateId());
            return;
        }

        // The update type is not checked here, so any update other than a silenced type 0 always
        // gets a new dialog.
        updateDialog = new SQUpdateDialog(context, updateConfig, this);
        updateDialog.show();
    }

    @Override
    public boolean isUpdateDialogShowed() {
        return updateDialog != null && updateDialog.isShowing();
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isDontRemindAgain(Context context, String updateId) {
        // Only one id is stored, so a release with a different update id is offered again even
        // after the user silenced an earlier one.
        String oldUpdateId = getSharedPreferences(context).getString(KEY_DONT_REMIND_AGAIN, null);
        if (oldUpdateId == null) {
            return false;
        }
        return TextUtils.equals(oldUpdateId, updateId);
    }

    @Override
    public void setDontRemindAgain(Context context, String updateId) {
        // A new id overwrites the previous one, and apply() writes to disk asynchronously.
        getSharedPreferences(context).edit().putString(KEY_DONT_REMIND_AGAIN, updateId).apply();
    }

    @Override
    public boolean onIntercept(UpdateConfig updateConfig) {
        // Always returns false, so the dialog's own handling is never intercepted.
        return false;
    }
}
