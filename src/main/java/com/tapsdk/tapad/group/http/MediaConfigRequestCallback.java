/*
 * Holds the listeners that DirichletRequest calls from its worker thread for media config and Lua
 * script answers; onFail gets the exception, the HTTP status or -1, and a message.
 */
package com.tapsdk.tapad.group.http;

import com.tapsdk.tapad.group.entities.DirichletSdk;

/**
 * Answers of the media config and Lua config requests.
 */
public final class MediaConfigRequestCallback {

    private MediaConfigRequestCallback() {
    }

    public interface MediaConfigListener {
        void onFail(Exception e, int status, String msg);

        void onSuccess(DirichletSdk.MediaConfigResponse response);
    }

    public interface LuaConfigListener {
        void onFail(Exception e, int status, String msg);

        void onSuccess(DirichletSdk.LuaScriptResponse response);
    }
}
