/*
 * Lazily created singleton whose process method writes the request code, result code and intent to
 * the log and does nothing else.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Intent;

import com.branefen.baselibs.utils.Logger;

/**
 * Receives the results of activities that the game and the SDK's web pages started for a
 * result. No SDK part waits for one, so they are logged.
 */
public class ActivityResultManager {

    private static volatile ActivityResultManager instance;

    private ActivityResultManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static ActivityResultManager getInstance() {
        if (instance == null) {
            synchronized (ActivityResultManager.class) {
                if (instance == null) {
                    instance = new ActivityResultManager();
                }
            }
        }
        return instance;
    }

    public void process(int requestCode, int resultCode, Intent data) {
        Logger.i("ActivityResultManager", "process requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
    }
}
