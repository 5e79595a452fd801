package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain stand-in for the Cocos2d-x engine's game activity (the engine ships as source and native
 * libraries and is not rebuilt here): no GL view and no script engine, only the engine's one GL
 * thread, on which runOnGLThread runs its work in order.
 */
public class Cocos2dxActivity extends Activity {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs on a plain worker thread in this stub, while the engine queues the work on its GL
     * view's render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
