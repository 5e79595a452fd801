/*
 * Loads a push implementation by reflection from a class name, starts it with the application, and
 * then passes push ids and login success on to it. The singleton holds at most one implementation.
 * The forwarding calls do nothing while none has been loaded.
 */
package com.game.usdk.manager;

import android.app.Application;

import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 推送管理：按类名创建推送实现，转发推送 id 和登录成功
 */
public class PushManager {

    private static PushManager instance;
    private IPush push;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init(Application application, String implClassName) {
        try {
            // The class needs a public no-argument constructor. Any failure here (class not found,
            // wrong type, constructor error) is caught and logged, and push keeps its previous
            // value because the assignment never runs.
            push = (IPush) Class.forName(implClassName).newInstance();
        } catch (Exception e) {
            LoggerU.w("push not integrated: " + implClassName);
            return;
        }
        push.init(application);
    }

    /**
     * 推送 SDK 下发的推送 id
     */
    public void onPushIdReceived(String pushId) {
        // The null check covers the case where init was not called or could not load the class.
        if (push != null) {
            push.onPushIdReceived(pushId);
        }
    }

    public void notifyUserLoginSuccess() {
        if (push != null) {
            push.onUserLoginSuccess();
        }
    }

    public interface IPush {
        void init(Application application);

        void onPushIdReceived(String pushId);

        void onUserLoginSuccess();
    }
}
