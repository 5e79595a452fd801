/*
 * Two-way result: onFinished carries the reply text, and onFailure carries nothing.
 */
package com.lanrato.h5gamessdk.manager;

/**
 * Answer of a manager to the screen that called it: the server's data, or a failure that was
 * already shown to the user.
 */
public interface SDKCallback {

    void onFinished(String data);

    void onFailure();
}
