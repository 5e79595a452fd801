/*
 * Singleton that stores one share handler set by the game. getShareCallback never returns null;
 * without a game handler it falls back to one that logs the share JSON.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;

import com.branefen.baselibs.utils.Logger;

/**
 * Holds the game's share handler, which the web pages' share call reaches.
 */
public class ShareManager {

    public interface ShareCallback {
        void onShare(Context context, String json);
    }

    private static volatile ShareManager instance;
    private ShareCallback shareCallback;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier handler; passing null brings back the logging fallback.
     */
    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    /** The game's handler, or one that only logs when the game set none. */
    public ShareCallback getShareCallback() {
        if (shareCallback == null) {
            // A new fallback is built on every call while no handler is set, so two calls return
            // different objects.
            return new ShareCallback() {
                @Override
                public void onShare(Context context, String json) {
                    Logger.w("no share callback set, share data:" + json);
                }
            };
        }
        return shareCallback;
    }
}
