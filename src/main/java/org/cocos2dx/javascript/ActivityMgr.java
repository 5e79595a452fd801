/*
 * Keeps one static reference to the Cocos2dx activity, set by init, which every other method
 * needs. Before init, getActivity returns null and the rest throw NullPointerException. runGL
 * turns a function name and string arguments into call text, and runOnGLThread queues any text for
 * evaluation by the script engine.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Holds the game activity and answers the script: every text goes to the script engine on the GL
 * thread.
 */
public class ActivityMgr {

    /**
     * Replaced on each init and never cleared.
     */
    private static Cocos2dxActivity activity;

    public static void init(Cocos2dxActivity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    /**
     * Calls the script function cc.<fn> with each argument as a JS string, e.g.
     * runGL("loginReturn", "{\"code\":1}") evaluates cc.loginReturn("{\"code\":1}").
     */
    public static void runGL(String fn, String... args) {
        StringBuilder js = new StringBuilder("cc.").append(fn).append("(");
        for (int i = 0; i < args.length; i++) {
            // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
            // control characters, so any text becomes a valid JS string literal.
            js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
        }
        runOnGLThread(js.append(")").toString());
    }

    /**
     * Evaluates the text as it is on the GL thread.
     */
    public static void runOnGLThread(final String js) {
        // Only queues the evaluation on the GL thread and returns at once; script errors never
        // reach the caller.
        activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
    }
}
