/*
 * Adds Activity resume and pause hooks and a consent-result receiver setter to IAdVideoListener.
 */
package com.selvinex.sdk.base.plugin;

import android.app.Activity;

/**
 * An ad module that also follows the activity's lifecycle and reports the user's consent status.
 */
public interface IAdVideoListenerLife extends IAdVideoListener {

    void onResume(Activity activity);

    void onPause(Activity activity);

    void setConsentStatusResult(IAdVideoListenerResult listener);
}
