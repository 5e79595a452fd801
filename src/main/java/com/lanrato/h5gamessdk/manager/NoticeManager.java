/*
 * Shows notice dialogs, remembers the ids of notices already shown in a private SharedPreferences
 * set, and lets callers wait until a visible notice is dismissed. showNoticeDialog skips a
 * once-only notice whose id is already stored; storing an id is a separate call,
 * setNoticeShowedAlready. checkNoticeState runs its callback at once when no dialog is showing;
 * otherwise it keeps the callback until notifyNoticeClose is called. Both the dialog and the
 * pending callback live in static fields, so only the newest of each is tracked.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.h5gamessdk.view.SQNoticeDialog;
import com.branefen.baselibs.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class NoticeManager {
    private static final String SP_FILE_NAME = "sq_notice";

    /**
     * 已显示过公告的集合
     * notice_id集合
     */
    private static final String KEY_SHOWED_NOTICE_ID_SET = "showed_notice_id_set";

    private static SQNoticeDialog noticeDialog;

    private static OnNoticeStateCallback noticeStateCallback;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isNoticeShowedAlready(Context context, String noticeId) {
        Set<String> oldNoticeIdSet = getSharedPreferences(context)
                .getStringSet(KEY_SHOWED_NOTICE_ID_SET, null);
        // A missing preference key yields null here, meaning no notice id has been recorded yet.
        return oldNoticeIdSet != null && oldNoticeIdSet.contains(noticeId);
    }


    public static boolean isNoticeDialogShowed() {
        return noticeDialog != null && noticeDialog.isShowing();
    }

    public static void checkNoticeState( OnNoticeStateCallback callback){
        if (isNoticeDialogShowed()){
            Logger.e("当前处于更新状态");
            // Only one pending callback is kept; a second call while the dialog is showing
            // replaces the first, which then never runs.
            noticeStateCallback = callback;
        } else {
            callback.onNoNoticeOrNoticeClose();
        }
    }

    public static void notifyNoticeClose(){
        Logger.i("通知关闭公告");
        // The stored callback is cleared before it runs, so it is invoked at most once.
        if (null != noticeStateCallback){
            OnNoticeStateCallback callback = noticeStateCallback;
            noticeStateCallback = null;
            callback.onNoNoticeOrNoticeClose();
        }
    }

    public static void setNoticeShowedAlready(Context context, String noticeId) {
        SharedPreferences sp = getSharedPreferences(context);
        // The ids are copied into a new set rather than added to the returned one, because
        // SharedPreferences requires that the set returned by getStringSet not be modified.
        Set<String> newNoticeIdSet = new HashSet<>();
        Set<String> oldNoticeIdSet = sp.getStringSet(KEY_SHOWED_NOTICE_ID_SET, null);
        if (oldNoticeIdSet != null) {
            newNoticeIdSet.addAll(oldNoticeIdSet);
        }
        newNoticeIdSet.add(noticeId);
        // apply() writes to disk in the background, but the new set is visible to the next
        // getStringSet call at once.
        sp.edit()
                .putStringSet(KEY_SHOWED_NOTICE_ID_SET, newNoticeIdSet)
                .apply();
    }

    public static void showNoticeDialog(Context context, String noticeId, String noticeContent, boolean noticeOnce) {
        if (noticeOnce && isNoticeShowedAlready(context, noticeId)) {
            Logger.w("公告早已显示过，不再显示: " + noticeId);
            return;
        }
        NoticeInfo noticeInfo = new NoticeInfo(noticeId, noticeContent, noticeOnce);
        // This replaces the static reference, so isNoticeDialogShowed reflects only this newest
        // dialog.
        noticeDialog = new SQNoticeDialog(context);
        noticeDialog.setNoticeMsg(noticeInfo);
        noticeDialog.show();
    }


    public static final class NoticeInfo {
        public final String id;
        public final String content;
        public final boolean once;

        NoticeInfo(String id, String content, boolean once) {
            this.id = id;
            this.content = content;
            this.once = once;
        }
    }

    public interface OnNoticeStateCallback{
        void onNoNoticeOrNoticeClose();
    }
}
